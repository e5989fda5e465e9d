package jp.ixsalia.vis.expenses;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;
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

    /** The device's apps that take what the app hands on: a browser (web and store links) and a document picker. */
    public static void installApps(Application app) throws IntentFilter.MalformedMimeTypeException {
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        packages.addActivityIfNotPresent(browser);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addCategory(Intent.CATEGORY_BROWSABLE);
        links.addDataScheme("http");
        links.addDataScheme("https");
        links.addDataScheme("market");
        packages.addIntentFilterForActivity(browser, links);
        ComponentName documents = new ComponentName("com.example.documents", "com.example.documents.Picker");
        packages.addActivityIfNotPresent(documents);
        IntentFilter pick = new IntentFilter(Intent.ACTION_OPEN_DOCUMENT);
        pick.addAction(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.addDataType("*/*");
        packages.addIntentFilterForActivity(documents, pick);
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
