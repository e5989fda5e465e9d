/*
 * Wraps the receipt, expense and image endpoints of the server as fire-and-forget calls. Each
 * public method builds an ApiClient, runs the HTTP request inside an anonymous ApiAsyncTask,
 * converts the response JSON into a response DTO in onFinish, and posts it inside a
 * method-specific event on the default EventBus. Nothing is returned to the caller, so screens
 * must be registered on EventBus for the matching event type before calling. The class keeps no
 * state between calls, and each call creates its own client and task; only deleteReceipt also
 * brackets its request with NetworkProgressEvent posts.
 */
package jp.ixsalia.vis.expenses.usecases;

import android.os.AsyncTask;

import java.util.HashMap;

import jp.ixsalia.vis.expenses.dtos.AnalyzeImageResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetImageUploadDto;
import jp.ixsalia.vis.expenses.dtos.GetReceiptListResponseDto;
import jp.ixsalia.vis.expenses.dtos.HttpResponse;
import jp.ixsalia.vis.expenses.dtos.PeriodCheckResponseDto;
import jp.ixsalia.vis.expenses.dtos.PostDataMultiRequest;
import jp.ixsalia.vis.expenses.dtos.PostReceiptRequestDto;
import jp.ixsalia.vis.expenses.dtos.ResponseDto;
import jp.ixsalia.vis.expenses.events.AddImageEvent;
import jp.ixsalia.vis.expenses.events.AddReceiptEvent;
import jp.ixsalia.vis.expenses.events.AnalyzeCacheImageEvent;
import jp.ixsalia.vis.expenses.events.ChangeExpenseEvent;
import jp.ixsalia.vis.expenses.events.GetReceiptListEvent;
import jp.ixsalia.vis.expenses.events.NetworkProgressEvent;
import jp.ixsalia.vis.expenses.events.PeriodCheckImageEvent;
import jp.ixsalia.vis.expenses.networks.ApiAsyncTask;
import jp.ixsalia.vis.expenses.networks.ApiClient;

import org.greenrobot.eventbus.EventBus;

public class ReceiptUseCase {

    /**
     * 領収書一覧取得
     *
     * @param paras
     */
    public void getReceiptList(final HashMap<String, String> paras) {
        // The client is final so the anonymous task can capture it; the request itself runs later
        // in doInBackground, off the calling thread.
        final ApiClient apiClient = new ApiClient();
        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... voids) {
                return apiClient.getWithToken("https://service.example//api/v5/receipt/get", paras);
            }

            @Override
            protected void onFinish(HttpResponse result) {
                // convertFromJson reads result.json into GetReceiptListResponseDto, and the DTO is
                // handed over as is, so judging success or failure is left to the
                // GetReceiptListEvent subscriber.
                EventBus.getDefault().post(new GetReceiptListEvent(ApiClient.convertFromJson(result.json,
                        GetReceiptListResponseDto.class)));
            }
        }.execute();
    }

    /**
     * 領収書追加
     */
    public void addReceipt(final PostReceiptRequestDto dto) {
        final ApiClient apiClient = new ApiClient();

        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... voids) {
                // postWithToken sends the caller's DTO as the request body.
                return apiClient.postWithToken("https://service.example//api/v5/receipt/add", dto);
            }

            @Override
            protected void onFinish(HttpResponse result) {
                // The reply is parsed into the generic ResponseDto rather than a receipt-specific
                // type, so AddReceiptEvent carries only what ResponseDto holds.
                EventBus.getDefault().post(new AddReceiptEvent(ApiClient.convertFromJson(result.json,
                        ResponseDto.class)));
            }
        }.execute();
    }

    /**
     * 経費削除
     *
     * @param dto
     */
    public void deleteReceipt(final PostDataMultiRequest dto) {
        final ApiClient apiClient = new ApiClient();
        // The task is started with AsyncTask.THREAD_POOL_EXECUTOR instead of execute(). On
        // AsyncTask, execute() runs tasks one at a time on a shared serial queue, so this way the
        // deletion does not wait behind other queued tasks.
        new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
                // Shows the progress indicator before the request starts. The matching false event
                // in onFinish is what hides it, so the two posts must stay paired.
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... voids) {
                return apiClient.postWithToken("https://service.example//api/v5/dataconnect/deleteall", dto);
            }

            @Override
            protected void onFinish(HttpResponse result) {
                /**
                 * 進捗を表示停止する
                 */
                EventBus.getDefault().post(new NetworkProgressEvent(false));

                // The progress-off event is posted first, so subscribers hide the indicator before
                // reacting to the result. The deletion result is reported as a ChangeExpenseEvent
                // rather than as a receipt event.
                EventBus.getDefault().post(new ChangeExpenseEvent(ApiClient.convertFromJson(result.json, ResponseDto.class)));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 画像アップロード
     *
     * @param path
     */
    public void postImage(final String path) {
        final ApiClient apiClient = new ApiClient();
        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... voids) {
                // Unlike the other calls, this one takes the caller's path string instead of a DTO
                // or parameter map, and the reply is read as GetImageUploadDto.
                return apiClient.postImage("https://service.example//api/CacheFiles/Post", path);
            }

            @Override
            protected void onFinish(HttpResponse result) {
                EventBus.getDefault().post(new AddImageEvent(ApiClient.convertFromJson(result.json, GetImageUploadDto.class)));
            }
        }.execute();
    }

    /**
     * 画像解析
     *
     * @param paras
     */
    public void analyzeCacheImage(final HashMap<String, String> paras) {
        final ApiClient apiClient = new ApiClient();
        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... voids) {
                // Analysis is requested with a token-authenticated GET carrying the caller's
                // paras, and the reply is read as AnalyzeImageResponseDto.
                return apiClient.getWithToken("https://service.example//api/v5/expense/ocr", paras);
            }

            @Override
            protected void onFinish(HttpResponse result) {
                EventBus.getDefault().post(new AnalyzeCacheImageEvent(ApiClient.convertFromJson(result.json,
                        AnalyzeImageResponseDto.class)));
            }
        }.execute();
    }

    /**
     * 領収書周期チェック
     *
     * @param paras
     */
    public void periodCheck(final HashMap<String, String> paras) {
        final ApiClient apiClient = new ApiClient();
        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... voids) {
                // Same GET-with-token pattern as getReceiptList; only the endpoint and the target
                // DTO and event types differ.
                return apiClient.getWithToken("https://service.example//api/v5/receipt/periodcheck", paras);
            }

            @Override
            protected void onFinish(HttpResponse result) {
                EventBus.getDefault().post(new PeriodCheckImageEvent(ApiClient.convertFromJson(result.json,
                        PeriodCheckResponseDto.class)));
            }
        }.execute();
    }
}
