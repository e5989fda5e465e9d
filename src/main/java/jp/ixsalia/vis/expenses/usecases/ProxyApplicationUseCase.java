/*
 * Sends the proxy-application screen's server requests and reports their results as events. Each
 * public method creates an ApiClient and starts an anonymous ApiAsyncTask: doInBackground sends
 * one GET or POST through getWithToken or postWithToken, and onFinish converts the response's json
 * into a DTO and posts it, wrapped in a call-specific event, on the default EventBus. Nothing is
 * returned to the caller, so a screen must already be subscribed to the matching event type before
 * it calls a method. withdrawall, deleteForm, takeback and apply post NetworkProgressEvent(true)
 * in onPreExecute and NetworkProgressEvent(false) in onFinish; the other methods post no progress
 * events. The class has no fields, so calls share no state.
 */
package jp.ixsalia.vis.expenses.usecases;

import android.os.AsyncTask;

import java.util.HashMap;

import jp.ixsalia.vis.expenses.dtos.ApplicationFormDto_Delete;
import jp.ixsalia.vis.expenses.dtos.ApplicationTakebackDto;
import jp.ixsalia.vis.expenses.dtos.ApplicationWithdrawallDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalRouteResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetProxyApplicationListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetProxyUserResponseDto;
import jp.ixsalia.vis.expenses.dtos.HttpResponse;
import jp.ixsalia.vis.expenses.dtos.ResponseDto;
import jp.ixsalia.vis.expenses.events.ApplicationTakebackEvent;
import jp.ixsalia.vis.expenses.events.ApplicationWithdrawallEvent;
import jp.ixsalia.vis.expenses.events.ApplyApplicationEvent;
import jp.ixsalia.vis.expenses.events.DeleteListApplicationResponseEvent;
import jp.ixsalia.vis.expenses.events.GetApplicationDetailEvent;
import jp.ixsalia.vis.expenses.events.GetApprovalRouteEvent;
import jp.ixsalia.vis.expenses.events.GetProxyApplicationListEvent;
import jp.ixsalia.vis.expenses.events.GetProxyUserEvent;
import jp.ixsalia.vis.expenses.events.NetworkProgressEvent;
import jp.ixsalia.vis.expenses.networks.ApiAsyncTask;
import jp.ixsalia.vis.expenses.networks.ApiClient;

import org.greenrobot.eventbus.EventBus;

/**
 * 代行申請
 */
public class ProxyApplicationUseCase {

    /**
     * 代行申請一覧取得
     */
    public void getProxyApplicationList(final HashMap<String, String> paras) {
        // A new client is made per call and held in a final local so the anonymous task can
        // capture it.
        final ApiClient apiClient = new ApiClient();
        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... voids) {
                // The caller's paras map is sent as the request's query parameters and read again
                // in onFinish, so the caller should not change that map after this call.
                return apiClient.getWithToken("https://app.example//api/v5/application/wf/proxyapplications", paras);
            }

            @Override
            protected void onFinish(HttpResponse httpResponse) {
                // The code below allows for convertFromJson yielding null, and the event is still
                // posted with that null, so subscribers must handle a missing result.
                GetProxyApplicationListResponseDto dto = ApiClient.convertFromJson(httpResponse.json, GetProxyApplicationListResponseDto.class);
                if (dto != null) {
                    // The search criteria are copied onto the result so a subscriber can tell
                    // which query it answers. searchType and proxyUserCode are assigned even when
                    // absent, because HashMap.get returns null. searchWord is assigned only when
                    // present: with paras {searchType=name, proxyUserCode=U1}, dto.searchWord
                    // keeps whatever was parsed from the JSON.
                    dto.searchType = paras.get("searchType");
                    String searchWord = paras.get("searchWord");
                    if (searchWord != null) {
                        dto.searchWord = searchWord;
                    }
                    dto.proxyUserCode = paras.get("proxyUserCode");
                }
                // The event is posted whether or not conversion produced a DTO.
                EventBus.getDefault().post(new GetProxyApplicationListEvent(dto));
            }
        }.execute();
    }

    /**
     * 代行ユーザー一覧検索
     */
    public void getProxyUserList() {
        // Runs the same request as searchProxyUser called with an empty string. Both post
        // GetProxyUserEvent, so a subscriber cannot tell from the event type which method produced
        // a result.
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        paras.put("searchWord", "");

        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... voids) {
                // Has no progress events and uses AsyncTask's default serial execution through
                // execute().
                return apiClient.getWithToken("https://app.example//api/v5/application/wf/proxyusers", paras);
            }

            @Override
            protected void onFinish(HttpResponse httpResponse) {
                GetProxyUserResponseDto dto = ApiClient.convertFromJson(httpResponse.json, GetProxyUserResponseDto.class);
                EventBus.getDefault().post(new GetProxyUserEvent(dto));
            }
        }.execute();
    }

    /**
     * 代行ユーザー一覧検索
     */
    public void searchProxyUser(String searchWord) {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        // The word goes to the server unchanged, and the result comes back through the same
        // GetProxyUserEvent that getProxyUserList posts.
        paras.put("searchWord", searchWord);

        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... voids) {
                return apiClient.getWithToken("https://app.example//api/v5/application/wf/proxyusers", paras);
            }

            @Override
            protected void onFinish(HttpResponse httpResponse) {
                GetProxyUserResponseDto dto = ApiClient.convertFromJson(httpResponse.json, GetProxyUserResponseDto.class);
                EventBus.getDefault().post(new GetProxyUserEvent(dto));
            }
        }.execute();

    }

    /**
     * 申請取下
     */
    public void withdrawall(final ApplicationWithdrawallDto dto, final String proxyUserCode) {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        // The proxy user code travels as a query parameter, while the dto is sent as the request
        // body.
        paras.put("proxyUserCode", proxyUserCode);

        new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
                // AsyncTask calls onPreExecute on the main thread before doInBackground starts, so
                // the progress indicator is turned on before the request goes out.
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... voids) {
                return apiClient.postWithToken("https://app.example//api/v5/application/withdrawall", dto, paras);
            }

            @Override
            protected void onFinish(HttpResponse httpResponse) {
                // Progress is switched off before the result is converted and posted, so
                // subscribers reacting to ApplicationWithdrawallEvent already see the indicator
                // dismissed.
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                ResponseDto res = ApiClient.convertFromJson(httpResponse.json, ResponseDto.class);
                EventBus.getDefault().post(new ApplicationWithdrawallEvent(res));
            }
        }.execute();
    }

    /**
     * 申請書削除
     */
    public void deleteForm(final ApplicationFormDto_Delete dto, final String proxyUserCode) {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        paras.put("proxyUserCode", proxyUserCode);

        // Unlike withdrawall and takeback, this task is started with
        // executeOnExecutor(THREAD_POOL_EXECUTOR), so it can run alongside other tasks instead of
        // waiting in AsyncTask's serial queue.
        new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... voids) {
                // Posts to the deleteall endpoint, with proxyUserCode as a query parameter and the
                // dto as the body.
                return apiClient.postWithToken("https://app.example//api/v5/application/deleteall", dto, paras);
            }

            @Override
            protected void onFinish(HttpResponse httpResponse) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                ResponseDto res = ApiClient.convertFromJson(httpResponse.json, ResponseDto.class);
                // The result is reported as DeleteListApplicationResponseEvent, not as an event
                // named after the form.
                EventBus.getDefault().post(new DeleteListApplicationResponseEvent(res));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * 申請書取戻
     */
    public void takeback(final ApplicationTakebackDto dto, final String proxyUserCode) {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        // Same request shape as withdrawall: the dto is the body and proxyUserCode is the query
        // parameter.
        paras.put("proxyUserCode", proxyUserCode);
        new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... voids) {
                return apiClient.postWithToken("https://app.example//api/v5/application/takebackall", dto, paras);
            }

            @Override
            protected void onFinish(HttpResponse httpResponse) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                ResponseDto res = ApiClient.convertFromJson(httpResponse.json, ResponseDto.class);
                // Subscribers receive the converted ResponseDto, which may be null if conversion
                // yields nothing.
                EventBus.getDefault().post(new ApplicationTakebackEvent(res));
            }
        }.execute();
    }

    /**
     * 申請書詳細取得
     */
    public void getApplicationDetail(final int applicationId, final String proxyUserCode) {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        // The proxy user code is sent as a query parameter so the detail is fetched for that proxy
        // user.
        paras.put("proxyUserCode", proxyUserCode);

        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... voids) {
                // The id is appended as a path segment; applicationId 42 requests
                // .../api/v5/application/42.
                return apiClient.getWithToken("https://app.example//api/v5/application/" + applicationId, paras);
            }

            @Override
            protected void onFinish(HttpResponse httpResponse) {
                GetApplicationResponseDto dto = ApiClient.convertFromJson(httpResponse.json, GetApplicationResponseDto.class);
                EventBus.getDefault().post(new GetApplicationDetailEvent(dto));
            }
        }.execute();
    }

    /**
     * 新規申請書申請
     */
    public void apply(final GetApplicationResponseDto dto) {
        final ApiClient apiClient = new ApiClient();
        // Like deleteForm, this task runs on THREAD_POOL_EXECUTOR, with progress shown around the
        // request.
        new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... voids) {
                // Uses the two-argument overload: only the dto is posted, with no query map and no
                // proxy user code.
                return apiClient.postWithToken("https://app.example//api/v5/application/apply", dto);
            }

            @Override
            protected void onFinish(HttpResponse httpResponse) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                ResponseDto response = ApiClient.convertFromJson(httpResponse.json, ResponseDto.class);
                // ApplyApplicationEvent carries the converted ResponseDto, or null if conversion
                // yields nothing.
                EventBus.getDefault().post(new ApplyApplicationEvent(response));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 承認経路取得
     */
    public void getApplicationApprovalRoutes(final GetApplicationResponseDto dto) {
        final ApiClient apiClient = new ApiClient();
        // Sends the whole application dto and reads the approval route from the response, with no
        // progress events and serial execution.
        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... voids) {
                return apiClient.postWithToken("https://app.example//api/v5/application/approvalRoutes", dto);
            }

            @Override
            protected void onFinish(HttpResponse httpResponse) {
                GetApprovalRouteResponseDto response = ApiClient.convertFromJson(httpResponse.json, GetApprovalRouteResponseDto.class);
                // The result is delivered only through GetApprovalRouteEvent.
                EventBus.getDefault().post(new GetApprovalRouteEvent(response));
            }
        }.execute();
    }
}
