/*
 * Reacts to a refreshed FCM token by starting RegistrationIntentService. The new token is not
 * passed along, because that service fetches the current token itself.
 */
package jp.ixsalia.vis.expenses.notification;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyInstanceIDService";

    // トークンが更新されたら呼び出し
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshing GCM Registration Token");
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
