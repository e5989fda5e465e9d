/*
 * Sends data-linkage and notification setting requests to the server and reports the results on
 * the default EventBus. The settings list is fetched with RxJava: the request runs on the io
 * scheduler, the result is observed on the main thread, and its subscription is tracked in a
 * CompositeDisposable that both getDataConnectSetting and destroy clear. The two change requests
 * use ApiAsyncTask like the other use cases. getDataConnectSetting, update and postNotification
 * each post NetworkProgressEvent(true) before the request and NetworkProgressEvent(false) when it
 * ends.
 */
package jp.ixsalia.vis.expenses.usecases;

import android.os.AsyncTask;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import jp.ixsalia.vis.expenses.dtos.HttpResponse;
import jp.ixsalia.vis.expenses.dtos.PostNotificationRequestDto;
import jp.ixsalia.vis.expenses.dtos.ResponseDto;
import jp.ixsalia.vis.expenses.events.DataConnectSettingResponseEvent;
import jp.ixsalia.vis.expenses.events.NetworkProgressEvent;
import jp.ixsalia.vis.expenses.events.NotificationResponsePostEvent;
import jp.ixsalia.vis.expenses.networks.ApiAsyncTask;
import jp.ixsalia.vis.expenses.networks.ApiClient;
import jp.ixsalia.vis.expenses.setting.ICItem;

import org.greenrobot.eventbus.EventBus;

public class SettingUseCase {
    /**
     * Holds the subscription of the in-flight settings fetch. clear() disposes it but, unlike
     * dispose(), leaves the container usable for later add calls.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * データ連携設定一覧を取得
     */
    public void getDataConnectSetting() {
        // Drops any earlier fetch still running, so only the latest call can post a result. A
        // disposed earlier fetch never posts its own progress-off event, but this call posts one
        // when it ends.
        mCompositeDisposable.clear();

        EventBus.getDefault().post(new NetworkProgressEvent(true));
        // fromCallable runs both the HTTP GET and the toList conversion on Schedulers.io(). An
        // exception thrown by either step ends in onError instead of reaching the caller.
        DisposableSingleObserver<ICItem[]> observer = Single.fromCallable(() -> {
            final HttpResponse result = new ApiClient().getWithToken("https://service.example//api/Home/DataLinkageSettings/Get", null);
            return ApiClient.toList(result.json);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<ICItem[]>() {
                    @Override
                    public void onSuccess(final ICItem[] result) {
                        EventBus.getDefault().post(new NetworkProgressEvent(false));
                        // The ICItem[] array itself is the event, so a subscriber must declare a
                        // method taking ICItem[] to receive it.
                        EventBus.getDefault().post(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the progress indicator is turned off. No result or error
                        // event is posted, so ICItem[] subscribers receive nothing.
                        EventBus.getDefault().post(new NetworkProgressEvent(false));
                    }
                });
        mCompositeDisposable.add(observer);
    }

    /**
     * 設定を取得
     */
    public void getSetting() {
        final ApiClient apiClient = new ApiClient();

    }

    /**
     * 設定変更
     *
     * @param dto
     */
    public void update(final ICItem[] dto) {
        final ApiClient apiClient = new ApiClient();
        new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... voids) {
                // postWithTokenArray is used because the body is the whole ICItem[] array rather
                // than a single DTO. The reply arrives as a DataConnectSettingResponseEvent.
                return apiClient.postWithTokenArray("https://service.example//api/Home/DataLinkageSettings/Change", dto);
            }

            @Override
            protected void onFinish(HttpResponse result) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                EventBus.getDefault().post(new DataConnectSettingResponseEvent(ApiClient.convertFromJson(result.json,
                        ResponseDto.class)));
            }
        }.execute();
    }

    /**
     * 通知設定変更
     *
     * @param dto
     */
    public void postNotification(final PostNotificationRequestDto dto) {
        final ApiClient apiClient = new ApiClient();
        // Like deleteReceipt, this task is started on THREAD_POOL_EXECUTOR, so a notification
        // change is not queued behind serially executed AsyncTasks.
        new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... voids) {
                return apiClient.postWithToken("https://service.example//api/Home/NotificationSettings/change", dto);
            }

            @Override
            protected void onFinish(HttpResponse result) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                EventBus.getDefault().post(new NotificationResponsePostEvent(ApiClient.convertFromJson(result.json,
                        ResponseDto.class)));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void destroy() {
        // Only the Rx fetch is cancelled here. Tasks started by update and postNotification are
        // not tracked in this class and still post their events.
        mCompositeDisposable.clear();
    }
}
