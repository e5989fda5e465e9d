package jp.ixsalia.vis.expenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.ixsalia.vis.expenses.events.CheckUpdateEvent;
import jp.ixsalia.vis.expenses.events.NotificationResponsePostEvent;
import jp.ixsalia.vis.expenses.views.activities.TutorialActivity;

/**
 * Tests that go through the app's screens as a user does. The host does what Android and the
 * browser would: it opens the screen an intent names (or the manifest's filters give it), pauses
 * and stops the screens below, destroys finished ones, and follows a URL the app hands to the
 * browser on the replacement server.
 */
public abstract class ScreenTest extends AppTest {

    private final Map<Activity, ActivityController<?>> screens = new LinkedHashMap<>();
    private final Set<Activity> stopped = new HashSet<>();
    private final Answers answers = new Answers();

    @Before
    public void listen() {
        EventBus.getDefault().register(answers);
    }

    @After
    public void closeScreens() {
        for (Activity activity : screens.keySet()) {
            leave(activity, true);
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens a screen: the screens open before it are paused and stopped, finished ones destroyed. */
    protected <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        for (Activity activity : screens.keySet()) {
            leave(activity, activity.isFinishing());
        }
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        screens.put(controller.get(), controller);
        return controller.get();
    }

    /** Opens the screen an intent names, or the one the manifest's filters give it. */
    protected Activity open(Intent intent) {
        PackageManager pm = app().getPackageManager();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = pm.resolveActivity(intent, 0);
            assertNotNull("no activity takes " + intent, info);
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            ActivityInfo info = pm.getActivityInfo(component, 0);
            String name = info.targetActivity != null ? info.targetActivity : info.name;
            return open(Class.forName(name).asSubclass(Activity.class), intent);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void leave(Activity activity, boolean destroy) {
        ActivityController<?> controller = screens.get(activity);
        if (stopped.add(activity)) {
            controller.pause().stop();
        }
        if (destroy && !activity.isDestroyed()) {
            controller.destroy();
        }
    }

    /** Brings a stopped screen back to the front. */
    protected void back(Activity activity) {
        stopped.remove(activity);
        screens.get(activity).restart().resume();
    }

    /** Takes the next screen the app started (null when none). */
    protected static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Waits until the app starts a screen, and takes it. */
    protected static Intent waitStarted() {
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return started();
    }

    /**
     * The browser: follows a URL the app opened on the replacement server, signing in as login
     * (null: the server's choice), and hands its redirect back to the app.
     */
    protected Intent browser(Intent view, String login) throws IOException {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String url = view.getDataString() + (login == null ? "" : "&login_hint=" + login);
        return new Intent(Intent.ACTION_VIEW, Uri.parse(browse(url)));
    }

    /** Follows the screens the app starts until one of this class shows; browser URLs sign in as login. */
    protected <T extends Activity> T follow(Class<T> until, String login) throws IOException {
        for (int i = 0; i < 6; i++) {
            Intent next = waitStarted();
            if (next.getData() != null && next.getData().getScheme().startsWith("http")) {
                next = browser(next, login);
            }
            Activity activity = open(next);
            if (until.isInstance(activity)) {
                return until.cast(activity);
            }
        }
        throw new AssertionError(until.getSimpleName() + " was not reached");
    }

    /** Logs in as the user does: the tutorial's login button, the browser, the callback, the home screen. */
    protected <T extends Activity> T logIn(String login, Class<T> home) throws IOException {
        tapLogin(open(TutorialActivity.class, new Intent()));
        return follow(home, login);
    }

    protected static void tapLogin(Activity tutorial) {
        button(tutorial.getWindow().getDecorView()).performClick();
    }

    private static Button button(View view) {
        if (view instanceof Button && !(view instanceof CompoundButton)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = button(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last (null when none). */
    protected static String dialogMessage() {
        Dialog dialog = alert();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_…) of the dialog shown last. */
    protected static void pressDialog(int which) {
        Dialog dialog = alert();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ids of the drawer's items, in order. */
    protected static List<Long> menuIds(Activity activity) {
        ListView list = activity.findViewById(R.id.menu_listview);
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(list.getAdapter().getItemId(i));
        }
        return ids;
    }

    /** The view the drawer shows for an item. */
    protected static View menuItem(Activity activity, long id) {
        ListView list = activity.findViewById(R.id.menu_listview);
        return list.getAdapter().getView(menuIds(activity).indexOf(id), null, list);
    }

    /** Waits until the app has had count answers of this kind (calls whose answer shows nothing). */
    protected void waitForAnswers(Class<?> eventClass, int count) {
        waitUntil(() -> answers.events.stream().filter(eventClass::isInstance).count() >= count);
    }

    /** Records the answers of the app's calls that show nothing on the screen. */
    public static class Answers {
        final List<Object> events = new ArrayList<>();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onCheckUpdate(CheckUpdateEvent event) {
            events.add(event);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onNotificationSettingsSaved(NotificationResponsePostEvent event) {
            events.add(event);
        }
    }

    /** Taps a drawer item. */
    protected static void tapMenu(Activity activity, long id) {
        ListView list = activity.findViewById(R.id.menu_listview);
        int position = menuIds(activity).indexOf(id);
        if (position < 0) {
            fail("the drawer has no item " + id);
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, id);
    }
}
