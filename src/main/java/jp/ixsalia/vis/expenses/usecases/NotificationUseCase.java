/*
 * Reads and updates the user's notification settings through the API. Each call runs on
 * AsyncTask's thread pool and posts NetworkProgressEvent true before the request and false before
 * any result event. A read posts NotificationResponseGetEvent only when a DTO was parsed. An
 * update always posts NotificationResponsePostEvent with the parsed ResponseDto.
 */
package jp.ixsalia.vis.expenses.usecases;

import android.os.AsyncTask;

import jp.ixsalia.vis.expenses.dtos.GetNotificationResponseDto;
import jp.ixsalia.vis.expenses.dtos.HttpResponse;
import jp.ixsalia.vis.expenses.dtos.PostNotificationRequestDto;
import jp.ixsalia.vis.expenses.dtos.ResponseDto;
import jp.ixsalia.vis.expenses.events.NetworkProgressEvent;
import jp.ixsalia.vis.expenses.events.NotificationResponseGetEvent;
import jp.ixsalia.vis.expenses.events.NotificationResponsePostEvent;
import jp.ixsalia.vis.expenses.networks.ApiAsyncTask;
import jp.ixsalia.vis.expenses.networks.ApiClient;

import org.greenrobot.eventbus.EventBus;

/**
 * Get setting notification status base on notification json data
 */
public class NotificationUseCase {
    /**
     * Get notification setting status
     */
    public void getNotificationSettings() {
        final ApiClient apiClient = new ApiClient();
        // Started on the thread pool so it need not wait behind tasks on the default serial
        // executor.
        new ApiAsyncTask() {

            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://api.service.example//api/Home/NotificationSettings/Get", null);
            }

            @Override
            protected void onFinish(HttpResponse result) {
                // Progress is switched off before the null check, so it is cleared even when no
                // settings event follows.
                EventBus.getDefault().post(new NetworkProgressEvent(false));

                GetNotificationResponseDto dto = ApiClient.convertFromJson(result.json, GetNotificationResponseDto.class);
                // A null DTO posts nothing, so subscribers waiting for
                // NotificationResponseGetEvent hear nothing on that path.
                if (dto != null) {
                    EventBus.getDefault().post(new NotificationResponseGetEvent(dto));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Update setting notification status
     *
     * @param requestDto notification setting status
     */
    public void postNotification(PostNotificationRequestDto requestDto) {
        final ApiClient apiClient = new ApiClient();
        // The final local gives the anonymous task a reference to capture. The DTO itself is
        // shared, not copied, so changes the caller makes before the background call runs are sent
        // too.
        final PostNotificationRequestDto requestData = requestDto;
        new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken("https://api.service.example//api/Home/NotificationSettings/change", requestData);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));

                // This event is posted whatever the status code; subscribers read success or
                // failure from the ResponseDto.
                EventBus.getDefault().post(new NotificationResponsePostEvent(ApiClient.convertFromJson(response.json, ResponseDto.class)));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
