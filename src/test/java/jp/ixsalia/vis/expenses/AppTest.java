package jp.ixsalia.vis.expenses;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.greenrobot.eventbus.EventBus;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import jp.ixsalia.vis.expenses.dtos.GetUserInfoResponseDto;
import jp.ixsalia.vis.expenses.dtos.HttpResponse;
import jp.ixsalia.vis.expenses.networks.ApiClient;
import jp.ixsalia.vis.expenses.stubserver.StubServer;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.utils.UserInfoUtil;

/**
 * Base of the tests that run the app against the replacement server (stubs/server), started on a
 * free loopback port; ApiClient's setting points every URL of the app at it. The device has Play
 * Services, text metrics and an FCM token ({@link DeviceShadows}).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceShadows.PlayServices.class, DeviceShadows.TextMetrics.class, DeviceShadows.Messaging.class})
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // The sandbox outlives a test: screens left by earlier tests would still be subscribed.
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
        // ... and a tap in an earlier test would still hold back the first tap of this one.
        ReflectionHelpers.setStaticField(CmnUtil.class, "mOldTime", 0L);
        // As on a device, starting an activity that the manifest does not declare fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        DeviceShadows.installApps(RuntimeEnvironment.getApplication());
        server = StubServer.start(0);
        System.setProperty("expenses.server", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("expenses.server");
        server.stop();
    }

    /**
     * Runs the main looper, its clock going on as time does (layout passes wait for it), until the
     * condition holds (background requests answer on it).
     */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the app's requests are all answered and handled (no request task runs in two
     * polls running). A list screen asks for its first page twice, and the later answer replaces
     * the list (selections and further pages too); the expense form's category tap does nothing
     * until the category groups have come.
     */
    protected static void waitForRequests() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] idlePolls = {0};
        waitUntil(() -> (idlePolls[0] = pool.getActiveCount() == 0 ? idlePolls[0] + 1 : 0) >= 2);
    }

    /** Takes the device's network away; the returned action gives it back. */
    protected static Runnable offline() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        return () -> shadowOf(cm).setActiveNetworkInfo(online);
    }

    /** The dialog shown last, progress dialogs aside: they come and go with each request (null when none). */
    protected static Dialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!(shown.get(i) instanceof android.app.ProgressDialog)) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Follows a browser URL of the app on the replacement server and answers its redirect. */
    protected String browse(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiClient.resolveUrl(url)).openConnection();
        connection.setInstanceFollowRedirects(false);
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        return location;
    }

    /**
     * Signs in as a seeded login: tokens from the sign-in service, then the user data stored as the
     * login callback stores them.
     */
    protected GetUserInfoResponseDto signIn(String login) throws IOException {
        Uri redirect = Uri.parse(browse("https://auth.example/api/v1/authorization?response_type=token"
                + "&redirect_uri=test://expense&state=s&login_hint=" + login));
        Uri fragment = Uri.parse("x://x?" + redirect.getFragment());
        String access = fragment.getQueryParameter("access_token");
        HttpResponse response = new ApiClient().getWithToken("https://api.service.example//api/v1/userdata", access, null, null);
        GetUserInfoResponseDto user = ApiClient.convertFromJson(response.json, GetUserInfoResponseDto.class);
        AuthInfoUtil.saveAccessToken(user.token);
        AuthInfoUtil.saveRefreshToken(fragment.getQueryParameter("refresh_token"));
        UserInfoUtil.saveUserInfo(user);
        return user;
    }
}
