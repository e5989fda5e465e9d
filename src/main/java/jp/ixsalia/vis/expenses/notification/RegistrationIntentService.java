/*
 * Registers the device for push messages in two places: the Azure Notification Hub and the
 * expenses backend. Each intent sent to the service runs onHandleIntent on a worker thread. It
 * waits for the FCM token, registers it with the hub, then posts it to the backend Add endpoint.
 * onUnbind and unbindService do the reverse, unregistering from the hub and posting the current
 * token to the Delete endpoint. Backend calls run as RxJava Singles on the IO scheduler and report
 * on the main thread, and they share one CompositeDisposable, so starting a call disposes
 * whichever call is still pending.
 */
package jp.ixsalia.vis.expenses.notification;

import android.app.IntentService;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.microsoft.windowsazure.messaging.NotificationHub;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import jp.ixsalia.vis.expenses.dtos.GetNotificationAddDto;
import jp.ixsalia.vis.expenses.dtos.PostNotificationSetting;
import jp.ixsalia.vis.expenses.networks.ApiClient;

public class RegistrationIntentService extends IntentService {

    /**
     * Sent as the platform field of every Add and Delete request.
     */
    private static final String PLATFORM = "fcm";
    private static final String TAG = "RegIntentService";

    /**
     * Assigned only in onHandleIntent and read by the unregister paths, so it stays null until a
     * registration has started.
     */
    private NotificationHub hub;

    String FCM_token;

    private CompositeDisposable mCompositeDisposable;

    public RegistrationIntentService() {
        super(TAG);
        mCompositeDisposable = new CompositeDisposable();
    }

    //IntentServiceのonHandleIntent
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            //FCMのトークンを取得
            // getToken() completes asynchronously. Tasks.await blocks until it finishes; a
            // failure throws, which skips both registrations below. Blocking here is allowed
            // because onHandleIntent runs on a worker thread.
            FCM_token = Tasks.await(FirebaseMessaging.getInstance().getToken());
            Log.d(TAG, "FCM Registration Token received");

            //Azure Notification Hub にFCMトークンを登録
            hub = new NotificationHub(NotificationSettings.HubName,NotificationSettings.HubListenConnectionString,this);
            // The hub registration result is used only for its id. If register throws, the backend
            // Add call below never runs.
            String regID = hub.register(FCM_token).getRegistrationId();

            regisNotification(FCM_token);
        }
        catch (Exception e) {
            Log.e(TAG, "Failed to complete registration", e);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        final NotificationHub boundHub = hub;
        // hub.unregister() is a blocking network call, so it runs on the IO scheduler. If
        // onHandleIntent never ran, boundHub is null; the exception is caught.
        Schedulers.io().scheduleDirect(() -> {
            try {
                boundHub.unregister();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // This runs right after the hub unregister is scheduled, so the backend Delete proceeds
        // concurrently and does not wait for the hub unregister to succeed.
        unregisNotification(FirebaseInstanceId.getInstance().getToken());
        return super.onUnbind(intent);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        // Here the hub unregister runs synchronously on the calling thread after the binding is
        // released. A null hub throws NullPointerException, which the catch absorbs, and the
        // Delete call still follows.
        super.unbindService(conn);
        try {
            hub.unregister();
        }catch (Exception e) {
            e.printStackTrace();
        }

        unregisNotification(FirebaseInstanceId.getInstance().getToken());
    }

    public void regisNotification(String token) {
        Log.d(TAG,"regisNotification");

        PostNotificationSetting postNotificationSetting = new PostNotificationSetting();
        postNotificationSetting.setPlatform(PLATFORM);
        postNotificationSetting.setDeviceToken(token);

        // Clearing disposes any request still in flight from an earlier register or unregister
        // call, so that result is never logged. Only the latest call is observed.
        mCompositeDisposable.clear();
        Single<GetNotificationAddDto> getNotificationAddDtoSingle =
            Single.fromCallable(() -> {
                return (GetNotificationAddDto) ApiClient.convertFromJson(new ApiClient().postWithToken("https://expenses.example//api/common/notification/Add", postNotificationSetting).json, GetNotificationAddDto.class);
            });

        DisposableSingleObserver<GetNotificationAddDto> observer = getNotificationAddDtoSingle
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GetNotificationAddDto>() {
                    @Override
                    public void onSuccess(GetNotificationAddDto getNotificationAddDto) {
                        Log.d("success notifui", getNotificationAddDto.message);
                    }

                    @Override
                    public void onError(Throwable e) {

                        // Any failure of the POST or of the JSON conversion ends here, and nothing
                        // is retried.
                        Log.d("fail notifui", e.getMessage());

                    }
                });

        mCompositeDisposable.add(observer);
    }

    public void unregisNotification(String token) {
        PostNotificationSetting postNotificationSetting = new PostNotificationSetting();
        postNotificationSetting.setPlatform(PLATFORM);
        postNotificationSetting.setDeviceToken(token);

        mCompositeDisposable.clear();
        Single<GetNotificationAddDto> getNotificationAddDtoSingle =
                Single.fromCallable(() -> {
                    // Same request shape as the Add call; only the endpoint path differs.
                    return (GetNotificationAddDto) ApiClient.convertFromJson(new ApiClient().postWithToken("https://expenses.example//api/common/notification/Delete", postNotificationSetting).json, GetNotificationAddDto.class);
                });

        DisposableSingleObserver<GetNotificationAddDto> observer = getNotificationAddDtoSingle
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GetNotificationAddDto>() {
                    @Override
                    public void onSuccess(GetNotificationAddDto GetNotificationAddDto) {
                        Log.d("success notifui", GetNotificationAddDto.message);
                    }

                    @Override
                    public void onError(Throwable e) {

                        Log.d("fail notifui", e.getMessage());

                    }
                });

        mCompositeDisposable.add(observer);
    }
}
