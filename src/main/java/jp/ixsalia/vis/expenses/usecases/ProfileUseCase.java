/*
 * Loads and saves the user's profile through the API using ApiAsyncTask. It posts GetProfileEvent
 * with the parsed profile and UpdateProfileEvent with the parsed ResponseDto on the default
 * EventBus. Neither call posts NetworkProgressEvent or checks the status code, and both start with
 * execute() rather than on the thread pool.
 */
package jp.ixsalia.vis.expenses.usecases;

import jp.ixsalia.vis.expenses.dtos.GetProfileResponseDto;
import jp.ixsalia.vis.expenses.dtos.HttpResponse;
import jp.ixsalia.vis.expenses.dtos.ResponseDto;
import jp.ixsalia.vis.expenses.dtos.UpdateProfileRequestDto;
import jp.ixsalia.vis.expenses.events.GetProfileEvent;
import jp.ixsalia.vis.expenses.events.UpdateProfileEvent;
import jp.ixsalia.vis.expenses.networks.ApiAsyncTask;
import jp.ixsalia.vis.expenses.networks.ApiClient;

import org.greenrobot.eventbus.EventBus;

/**
 * Use case for profile infomation
 */
public class ProfileUseCase{
    /**
     * Get profile from server
     */
    public void getProfileInfo() {
        final ApiClient apiClient = new ApiClient();
        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://api.service.example//api/Home/Profile", null);
            }

            @Override
            protected void onFinish(HttpResponse result) {
                // Subscribers get whatever GetProfileResponseDto the body parses to, so a failed
                // request can only be recognised from the DTO's contents.
                EventBus.getDefault().post(new GetProfileEvent(ApiClient.convertFromJson(result.json, GetProfileResponseDto.class)));
            }
        }.execute();
    }

    /**
     * Send profile to server
     *
     * @param requestData post parameter
     */
    public void registerProfileInfo(final UpdateProfileRequestDto requestData) {
        // requestData is captured by reference, so changes made to it before doInBackground runs
        // are included in the update.
        final ApiClient apiClient = new ApiClient();
        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken("https://api.service.example//api/Home/Profile/Update", requestData);
            }

            @Override
            protected void onFinish(HttpResponse result) {
                // The update result is posted whatever the status code; subscribers read the
                // outcome from the ResponseDto.
                EventBus.getDefault().post(new UpdateProfileEvent(ApiClient.convertFromJson(result.json, ResponseDto.class)));
            }
        }.execute();
    }
}
