package jp.ixsalia.vis.expenses;

import android.app.Application;

import com.microsoft.windowsazure.messaging.notificationhubs.NotificationHub;

import jp.ixsalia.vis.expenses.notification.NotificationSettings;

/**
 * アプリケーションクラス
 * Gives the utils a context for their SharedPreferences, and starts the Notification Hub so that
 * the listener the list screens set receives pushes.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        NotificationHub.start(this, NotificationSettings.HubName, NotificationSettings.HubListenConnectionString);
    }
}
