package jp.ixsalia.vis.expenses;

import android.content.Context;
import android.graphics.Paint;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The device's part that Robolectric lacks: Google Play Services, text metrics, and the FCM token that Firebase's
 * own servers would give (they can't be reached here). Used as {@code @Config(shadows = ...)}.
 */
public final class DeviceShadows {

    /** The FCM token the device is given. */
    public static final String FCM_TOKEN = "fcm-device-token-1";

    private DeviceShadows() {
    }

    /** Play Services is installed and up to date. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** Text has a height, as on a device: Robolectric's legacy graphics leave the font metrics at 0. */
    @Implements(Paint.class)
    public static class TextMetrics extends ShadowPaint {
        @Implementation
        protected float getFontMetrics(Paint.FontMetrics metrics) {
            metrics.top = -10;
            metrics.bottom = 3;
            return 13;
        }
    }

    /** FirebaseMessaging answers {@link #FCM_TOKEN} without a FirebaseApp or Firebase's servers. */
    @Implements(FirebaseMessaging.class)
    public static class Messaging {
        /** An instance made without its constructor, which needs a FirebaseApp; Robolectric's init gives it this shadow. */
        @Implementation
        protected static FirebaseMessaging getInstance() throws ClassNotFoundException {
            Object unsafe = ReflectionHelpers.getStaticField(Class.forName("sun.misc.Unsafe"), "theUnsafe");
            FirebaseMessaging messaging = (FirebaseMessaging) ReflectionHelpers.callInstanceMethod(unsafe,
                    "allocateInstance", ClassParameter.from(Class.class, FirebaseMessaging.class));
            ReflectionHelpers.callInstanceMethod(messaging, "$$robo$init");
            return messaging;
        }

        @Implementation
        protected Task<String> getToken() {
            return Tasks.forResult(FCM_TOKEN);
        }
    }
}
