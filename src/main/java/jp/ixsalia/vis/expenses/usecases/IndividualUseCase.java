/*
 * Sends a bulk delete of individual expense entries to the API on a worker thread and reports the
 * outcome through the default EventBus, between a progress-on and a progress-off
 * NetworkProgressEvent.
 */
package jp.ixsalia.vis.expenses.usecases;

import android.os.AsyncTask;

import jp.ixsalia.vis.expenses.dtos.HttpResponse;
import jp.ixsalia.vis.expenses.dtos.PostIndividualMultiRequestDto;
import jp.ixsalia.vis.expenses.dtos.ResponseDto;
import jp.ixsalia.vis.expenses.events.ChangeIndividualEvent;
import jp.ixsalia.vis.expenses.events.NetworkProgressEvent;
import jp.ixsalia.vis.expenses.networks.ApiAsyncTask;
import jp.ixsalia.vis.expenses.networks.ApiClient;

import org.greenrobot.eventbus.EventBus;

/**
 * Use case for Individual registration function
 */
public class IndividualUseCase {

    /**
     * Delete all individuals given in the request
     *
     * @param requestDto post parameter to API
     */
    public void deleteAllIndividuals(final PostIndividualMultiRequestDto requestDto) {
        final ApiClient apiClient = new ApiClient();
        // Runs on AsyncTask's thread pool executor, so this delete does not wait behind tasks
        // queued on the default serial executor.
        new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken("https://api.service.example//api/v5/expense/deleteAll", requestDto);
            }

            @Override
            protected void onFinish(HttpResponse result) {
                // The progress-off event is posted before the result event. ChangeIndividualEvent
                // carries the parsed ResponseDto whatever the status code, so subscribers read
                // success or failure from that DTO.
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                EventBus.getDefault().post(new ChangeIndividualEvent(ApiClient.convertFromJson(result.json, ResponseDto.class)));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
