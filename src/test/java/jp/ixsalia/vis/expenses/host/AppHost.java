package jp.ixsalia.vis.expenses.host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.ScreenTest;
import jp.ixsalia.vis.expenses.views.activities.ExpensesListActivity;
import jp.ixsalia.vis.expenses.views.activities.SplashActivity;
import jp.ixsalia.vis.expenses.views.activities.TutorialActivity;

/**
 * The app's host here: starts the replacement server, then the app under Robolectric from
 * SplashActivity, as the launcher does, and follows the screens it opens. It does the host's part
 * and no more: a URL the app hands to the browser is followed on the replacement server (signed in
 * as -Dhost.login, default sato) and its redirect handed back to the app as Android would; the user
 * taps login on the tutorial screen. Prints each screen it reaches until the home screen shows.
 * Run: mvn -B -q test -Dtest=AppHost
 */
public class AppHost extends ScreenTest {

    @Test
    public void run() throws Exception {
        String login = System.getProperty("host.login", "sato");
        System.out.println("replacement server: " + server.getBaseUrl() + ", login " + login);
        Activity activity = open(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        for (int step = 0; step < 12; step++) {
            settle();
            print(activity);
            if (activity instanceof ExpensesListActivity && !activity.isFinishing()) {
                return;
            }
            if (activity instanceof TutorialActivity && !activity.isFinishing()) {
                System.out.println("  user taps login");
                tapLogin(activity);
            }
            Intent next = waitStarted();
            if (next.getData() != null && next.getData().getScheme().startsWith("http")) {
                System.out.println("  browser: " + next.getData().getPath());
                next = browser(next, login);
                System.out.println("  redirect: " + next.getData().getScheme() + "://" + next.getData().getHost());
            }
            activity = open(next);
        }
        fail("the home screen was not reached");
    }

    /** Lets the screen's requests answer and the delayed hand-overs run. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void print(Activity activity) {
        TextView title = activity.findViewById(R.id.title);
        System.out.println("screen: " + activity.getClass().getSimpleName()
                + (title != null ? " [" + title.getText() + "]" : "") + (activity.isFinishing() ? " (finished)" : ""));
        List<RecyclerView> lists = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), lists);
        for (RecyclerView list : lists) {
            if (list.getAdapter() == null || !list.isShown()) {
                continue;
            }
            RecyclerView.Adapter adapter = list.getAdapter();
            System.out.println("  list: " + adapter.getItemCount() + " rows");
            for (int i = 0; i < adapter.getItemCount() && i < 5; i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                System.out.println("    " + texts(holder.itemView));
            }
        }
    }

    private static void collect(View view, List<RecyclerView> lists) {
        if (view instanceof RecyclerView) {
            lists.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() + " " : "";
        }
        StringBuilder builder = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                builder.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return builder.toString();
    }
}
