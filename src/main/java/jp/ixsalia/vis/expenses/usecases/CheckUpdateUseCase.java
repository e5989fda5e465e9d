/*
 * Queries the server's Android version-check endpoint in one of two ways, each run as an
 * independent one-shot task. Both post the parsed CheckUpdateResponseDto as a CheckUpdateEvent on
 * the default EventBus.
 */
package jp.ixsalia.vis.expenses.usecases;

import jp.ixsalia.vis.expenses.dtos.CheckUpdateRequestDto;
import jp.ixsalia.vis.expenses.dtos.CheckUpdateResponseDto;
import jp.ixsalia.vis.expenses.dtos.HttpResponse;
import jp.ixsalia.vis.expenses.events.CheckUpdateEvent;
import jp.ixsalia.vis.expenses.networks.ApiAsyncTask;
import jp.ixsalia.vis.expenses.networks.ApiClient;

import org.greenrobot.eventbus.EventBus;

public class CheckUpdateUseCase {

    /** サーバーのバージョン管理アドレスからチェックをする
     *
     */
    public void checkUpdateServer() {
        final ApiClient apiClient = new ApiClient();
        ApiAsyncTask task = new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                // A token-authenticated GET with null in place of a parameter map, unlike
                // checkUpdate, which sends a request body.
                return apiClient.getWithToken("https://api.service.example//api/common/versionCheck/android", null);
            }
            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new CheckUpdateEvent(ApiClient.convertFromJson(response.json, CheckUpdateResponseDto.class)));
            }
        };
        task.execute();
    }
    public void checkUpdate(final CheckUpdateRequestDto dto) {
        final ApiClient apiClient = new ApiClient();
        ApiAsyncTask task = new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                // Uses postRequest rather than postWithToken, sending dto as the body to the same
                // endpoint the GET uses. Subscribers receive the same event type from both
                // methods.
                return apiClient.postRequest("https://api.service.example//api/common/versionCheck/android", dto);
            }
            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new CheckUpdateEvent(ApiClient.convertFromJson(response.json, CheckUpdateResponseDto.class)));
            }
        };
        task.execute();
    }
}
