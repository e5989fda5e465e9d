/*
 * Handles sign-in against the login server and the API. login and refreshToken each post a form to
 * the token endpoint. The shared helper getTokenAndUserInfo then stores the returned tokens,
 * fetches the user data and stores it, and clears stored auth info if either call is not 200. Each
 * public method builds its own task, does its network work in doInBackground and reports only
 * through the default EventBus, so callers subscribe to LoginResponseEvent, RefreshTokenEvent,
 * GetUserInfoEvent, GetUserInfoErrorEvent or TokenInfoEvent. The three AsyncTask-based methods
 * post NetworkProgressEvent true and false around their work; getTokenInfo does not.
 */
package jp.ixsalia.vis.expenses.usecases;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import jp.ixsalia.vis.expenses.dtos.GetTokenResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetUserInfoErrorResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetUserInfoResponseDto;
import jp.ixsalia.vis.expenses.dtos.HttpResponse;
import jp.ixsalia.vis.expenses.events.GetUserInfoErrorEvent;
import jp.ixsalia.vis.expenses.events.GetUserInfoEvent;
import jp.ixsalia.vis.expenses.events.LoginResponseEvent;
import jp.ixsalia.vis.expenses.events.NetworkProgressEvent;
import jp.ixsalia.vis.expenses.events.RefreshTokenEvent;
import jp.ixsalia.vis.expenses.events.TokenInfoEvent;
import jp.ixsalia.vis.expenses.networks.ApiAsyncTask;
import jp.ixsalia.vis.expenses.networks.ApiClient;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.UserInfoUtil;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Use case for Login function
 */
public class LoginUseCase {
    /**
     * Load user info from server and post it as an event
     */
    public void getUserData(final String accessToken, final String refreshToken) {
        final ApiClient apiClient = new ApiClient();
        // The access and refresh tokens passed in are handed to getWithToken directly.
        // onPreExecute and onPostExecute run on the main thread, doInBackground on a worker
        // thread.
        new AsyncTask<Void, Void, HttpResponse>() {
            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://api.service.example//api/v1/userdata", accessToken, refreshToken, null);
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                //if get user info success
                if (200 == result.code) {
                    GetUserInfoResponseDto userInfo = ApiClient.convertFromJson(result.json, GetUserInfoResponseDto.class);
                    // The caller's refresh token is attached to the parsed DTO, so
                    // GetUserInfoEvent subscribers get it together with the user data.
                    userInfo.refreshToken = refreshToken;
                    EventBus.getDefault().post(new GetUserInfoEvent(userInfo));
                } else if (401 == result.code) {
                    //call event get user info error
                    GetUserInfoErrorResponseDto errorUserInfo = ApiClient.convertFromJson(result.json, GetUserInfoErrorResponseDto.class);
                    // A 401 gets its own event carrying the parsed error body, so subscribers can
                    // handle an unauthorized response apart from other failures.
                    EventBus.getDefault().post(new GetUserInfoErrorEvent(errorUserInfo));
                } else {
                    // Any status other than 200 or 401 posts GetUserInfoEvent with a null payload,
                    // so subscribers must treat null as failure.
                    EventBus.getDefault().post(new GetUserInfoEvent(null));
                }
            }
        }.execute();
    }

    /**
     * Call API to get login info from auth server.
     * Then save access token
     * and call to get user info
     */
    public void login(String uriString) {
        final ApiClient apiClient = new ApiClient();
        // The caller's query string is appended verbatim after '?', so any encoding must already
        // be done by the caller.
        final String url = "https://login.service.example/api/v1/authorization" + "?" + uriString;
        new AsyncTask<Void, Void, HttpResponse>() {
            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                // The form is built in doInBackground, and getTokenAndUserInfo makes blocking
                // calls, so this work must stay off the main thread.
                RequestBody body = new FormBody.Builder()
                        .add("grant_type", "access_token")
                        .add("client_id", "CLIENT_ID_PLACEHOLDER")
                        .add("client_secret", "CLIENT_SECRET_PLACEHOLDER")
                        .build();

                return getTokenAndUserInfo(url, body);
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                // The code checked is that of the token response, or of the user info response if
                // that request fails.
                if (200 == result.code) {
                    // On full success getTokenAndUserInfo returns the token response, not the user
                    // data response, so its body parses as a GetTokenResponseDto.
                    GetTokenResponseDto responseDto = ApiClient.convertFromJson(result.json, GetTokenResponseDto.class);
                    EventBus.getDefault().post(new LoginResponseEvent(responseDto));
                } else {
                    // On failure an empty GetTokenResponseDto is posted instead of null, so
                    // LoginResponseEvent always carries an object and subscribers check its
                    // fields.
                    EventBus.getDefault().post(new LoginResponseEvent(new GetTokenResponseDto()));
                }
            }
        }.execute();
    }

    /**
     * Refresh access token
     */
    public void refreshToken() {
        final ApiClient apiClient = new ApiClient();
        new AsyncTask<Void, Void, HttpResponse>() {
            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {

                // The refresh token is read from AuthInfoUtil when the task runs on the worker
                // thread, not when refreshToken() is called.
                RequestBody body = new FormBody.Builder()
                        .add("grant_type", "refresh_token")
                        .add("client_id", "CLIENT_ID_PLACEHOLDER")
                        .add("client_secret", "CLIENT_SECRET_PLACEHOLDER")
                        .add("redirect_uri", "bizskyexpense://expense")
                        .add("refresh_token", AuthInfoUtil.getRefreshToken())
                        .build();

                return getTokenAndUserInfo("https://login.service.example/api/v1/authorization", body);
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));

                if (200 == result.code) {
                    GetTokenResponseDto responseDto = ApiClient.convertFromJson(result.json, GetTokenResponseDto.class);
                    EventBus.getDefault().post(new RefreshTokenEvent(responseDto));
                } else {
                    // This follows the same empty-DTO rule as login, so RefreshTokenEvent
                    // subscribers check the DTO's fields rather than testing for null.
                    EventBus.getDefault().post(new RefreshTokenEvent(new GetTokenResponseDto()));
                }
            }
        }.execute();
    }


    /**
     * Synchronous helper shared by login and refreshToken. The tokens are saved before the user
     * data request and cleared again if that request fails. Example: the token call returns 200
     * and the user data call returns 500, so auth info is cleared, the 500 response is returned,
     * and the caller posts an empty DTO.
     */
    private HttpResponse getTokenAndUserInfo(String url, RequestBody body) {
        ApiClient apiClient = new ApiClient();
        HttpResponse response = apiClient.postByFormBody(url, body);

        // A non-200 token response clears all stored auth info, so a failed refresh leaves no
        // tokens stored, old or new.
        if (200 != response.code) {
            AuthInfoUtil.clearAuthInfo();
            return response;
        }

        //save access token
        GetTokenResponseDto resDto = ApiClient.convertFromJson(response.json, GetTokenResponseDto.class);
        AuthInfoUtil.saveAccessToken(resDto.accessToken);
        AuthInfoUtil.saveRefreshToken(resDto.refreshToken);

        // The user data request is made only after both tokens have been saved.
        HttpResponse userInfoResponse = apiClient.getWithToken("https://api.service.example//api/v1/userdata", null);
        if (200 != userInfoResponse.code) {
            AuthInfoUtil.clearAuthInfo();
            // The user info response is returned, so the caller sees its non-200 code.
            return userInfoResponse;
        }
        //store user info
        GetUserInfoResponseDto userInfo = ApiClient.convertFromJson(userInfoResponse.json, GetUserInfoResponseDto.class);
        UserInfoUtil.saveUserInfo(userInfo);

        // The token response is returned so the caller can parse tokens from result.json.
        return response;
    }

    /**
     * Get Token info get event to view
     */
    public void getTokenInfo() {
        final ApiClient apiClient = new ApiClient();
        // This is a plain ApiAsyncTask with no onPreExecute, so no NetworkProgressEvent is posted
        // for this request.
        new ApiAsyncTask() {

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://api.service.example//api/v1/tokenInfo", null);
            }

            @Override
            protected void onFinish(HttpResponse result) {
                // A null body posts nothing, so subscribers get no TokenInfoEvent at all.
                // Otherwise the body is read as a generic JsonObject and its "tokenInfo" member is
                // taken as a string.
                if (result.json != null) {
                    JsonObject jsonObject = new Gson().fromJson(result.json, JsonObject.class);
                    String tokenInfo = jsonObject.get("tokenInfo").getAsString();
                    EventBus.getDefault().post(new TokenInfoEvent(tokenInfo));
                }
            }
        }.execute();
    }
}
