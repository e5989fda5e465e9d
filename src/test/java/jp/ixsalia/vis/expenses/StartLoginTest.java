/*
 * Robolectric tests of start-up and sign-in. Each test starts the app from an intent, steps
 * through the splash and check-login screens, and follows the login round trip that the app hands
 * to the browser. launch opens the splash, runs the main looper's delayed work for one second,
 * opens CheckLoginActivity and returns whatever that starts. The tests check deep-link keys
 * carried as extras, the invitation and state parameters on the authorize URL, and the tokens and
 * user stored after the callback. They also cover logout, tenant switch, and how expired or
 * revoked tokens and a refresh version status are handled.
 */
package jp.ixsalia.vis.expenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.microsoft.windowsazure.messaging.notificationhubs.NotificationHub;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import jp.ixsalia.vis.expenses.events.CheckUpdateEvent;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.NotificationCountsUtils;
import jp.ixsalia.vis.expenses.utils.UserInfoUtil;
import jp.ixsalia.vis.expenses.views.activities.ApplicationAddActivity;
import jp.ixsalia.vis.expenses.views.activities.ApprovalActivity;
import jp.ixsalia.vis.expenses.views.activities.CheckLoginActivity;
import jp.ixsalia.vis.expenses.views.activities.ExpensesListActivity;
import jp.ixsalia.vis.expenses.views.activities.SettingActivity;
import jp.ixsalia.vis.expenses.views.activities.SplashActivity;
import jp.ixsalia.vis.expenses.views.activities.TutorialActivity;

/**
 * The start, login and logout jobs: start, deep links, tutorial and version check, login, logout,
 * tenant switch, token refresh, re-login.
 */
public class StartLoginTest extends ScreenTest {

    /** Starts the app with this intent: SplashActivity, then CheckLoginActivity; answers what CheckLogin starts. */
    private Intent launch(Intent intent) {
        Activity splash = open(intent);
        assertTrue(splash instanceof SplashActivity);
        // idleFor moves the main looper's clock forward by one second, so work the splash posted
        // with a delay up to that runs without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(open(started()) instanceof CheckLoginActivity);
        return started();
    }

    private static Intent launcher() {
        // setPackage limits the launcher intent to this app's own activities.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
    }

    private static Intent link(String path) {
        // Deep links are the splash's PACKAGE prefix, then "mail", then the path.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(SplashActivity.PACKAGE + "mail" + path));
    }

    private static String base64(String s) {
        // NO_WRAP keeps the encoded key free of line breaks that would split the query string.
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void startOpensTheTutorialWithoutTokenAndTheHomeScreenWithOne() throws Exception {
        // Without a token the start ends on the tutorial. After signIn the same launcher intent
        // reaches the home screen, whose title is L00048.
        assertTrue(open(launch(launcher())) instanceof TutorialActivity);

        signIn("sato");
        Activity home = open(launch(launcher()));
        assertTrue(home instanceof ExpensesListActivity);
        assertEquals(app().getString(R.string.L00048), text(home, R.id.title));
    }

    @Test
    public void workflowLinksOpenTheirScreenWithTheKey() throws Exception {
        signIn("yamamoto");
        // The q parameter carries the workflow key Base64-encoded. The app decodes it into the
        // workflow_key extra and passes proxyUserCode through unchanged.
        Intent application = launch(link("/Application/Workflow?q=" + base64("wf-app-7") + "&proxyUserCode=E2001"));
        assertEquals(ApplicationAddActivity.class.getName(), application.getComponent().getClassName());
        assertEquals("wf-app-7", application.getStringExtra("workflow_key"));
        assertTrue(application.getBooleanExtra("fromWorkflow", false));
        assertEquals("E2001", application.getStringExtra("proxyUserCode"));

        // Signed out, the approval link and its proxy code wait for the login.
        AuthInfoUtil.clearAuthInfo();
        TutorialActivity tutorial = (TutorialActivity) open(launch(link("/Approval/Workflow?q=" + base64("wf-apv-9") + "&proxyUserCode=E2002")));
        tapLogin(tutorial);
        Intent authorize = started();
        // With no invitation on the start, the parameter is present but empty rather than absent.
        assertEquals("", authorize.getData().getQueryParameter("invitation_key"));
        // After the browser round trip, the screen that follows starts the approval screen with
        // the key and proxy code held from before the login.
        open(browser(authorize, "ito"));
        open(waitStarted());
        Intent approval = started();
        assertEquals(ApprovalActivity.class.getName(), approval.getComponent().getClassName());
        assertEquals("wf-apv-9", approval.getStringExtra(ApprovalActivity.ARG_APPROVAL_WORK_FLOW_KEY));
        assertTrue(approval.getBooleanExtra(ApprovalActivity.ARG_APPROVAL_IS_WORK_FLOW, false));
        assertEquals("E2002", approval.getStringExtra("proxyUserCode"));
    }

    @Test
    public void invitationLinkKeyGoesWithTheLogin() throws Exception {
        // Here invitation_key forms the rest of the URI after the PACKAGE prefix, and the key
        // reappears on the authorize URL once login is tapped.
        Intent next = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(SplashActivity.PACKAGE + "invitation_key=INV-42")));
        tapLogin(open(next));
        assertEquals("INV-42", started().getData().getQueryParameter("invitation_key"));
    }

    @Test
    public void tutorialPagesAndTheVersionCheck() throws Exception {
        TutorialActivity tutorial = open(TutorialActivity.class, new Intent());
        ViewPager pager = tutorial.findViewById(R.id.viewPager);
        RadioGroup indicator = tutorial.findViewById(R.id.indicator);
        // The pager has three pages, and moving to the third checks the indicator's third radio
        // button.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        assertEquals(indicator.getChildAt(2).getId(), indicator.getCheckedRadioButtonId());
        waitForAnswers(CheckUpdateEvent.class, 1);
        assertNull(alert());

        server.setVersionCheck("success", "2.16.0");
        open(TutorialActivity.class, new Intent());
        waitUntil(() -> alert() != null);
        assertFalse(shadowOf(alert()).isCancelable());
        alert().findViewById(R.id.button_update).performClick();
        assertEquals("market://details?id=" + app().getPackageName(), started().getDataString());
    }

    @Test
    public void loginThroughTheBrowserStoresTheUserAndOpensHome() throws Exception {
        TutorialActivity tutorial = open(TutorialActivity.class, new Intent());
        tapLogin(tutorial);
        assertTrue(tutorial.isFinishing());
        Intent authorize = started();
        // The authorize URL carries the same state value that was stored. A later test shows a
        // callback with an older state being refused.
        assertEquals(authorize.getData().getQueryParameter("state"), AuthInfoUtil.getState());

        Intent callback = browser(authorize, "suzuki");
        assertTrue(open(callback) instanceof TutorialActivity);
        Activity check = open(waitStarted());
        assertTrue(check instanceof CheckLoginActivity);
        // The callback carries the tokens in the URI fragment, and the dummy scheme and host let
        // Uri parse that fragment as a query string.
        Uri tokens = Uri.parse("x://x?" + callback.getData().getFragment());
        assertEquals(tokens.getQueryParameter("access_token"), AuthInfoUtil.getAccessToken());
        assertEquals(tokens.getQueryParameter("refresh_token"), AuthInfoUtil.getRefreshToken());
        assertEquals("鈴木 花子", UserInfoUtil.getUserInfo().getUserFullName());

        Activity home = open(started());
        assertEquals(app().getString(R.string.L00048), text(home, R.id.title));
        assertEquals("鈴木 花子", text(home, R.id.menu_user_name));
    }

    @Test
    public void refusedLoginShowsTheServerMessageAndLogsOut() throws Exception {
        tapLogin(open(TutorialActivity.class, new Intent()));
        // The server refuses this user after the callback. The app shows the server's message,
        // keeps no access token, and starts the logout URL, whose round trip ends on the tutorial
        // with the I00010 toast.
        open(browser(started(), "kobayashi"));
        waitUntil(() -> dialogMessage() != null);
        assertEquals("このアカウントは利用が停止されています。管理者にお問い合わせください。", dialogMessage());
        assertEquals("", AuthInfoUtil.getAccessToken());

        Intent logout = started();
        assertEquals("/api/v1/logout", logout.getData().getPath());
        assertTrue(open(browser(logout, null)) instanceof TutorialActivity);
        assertEquals(app().getString(R.string.I00010), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callbackOfAnEarlierLoginIsRefused() throws Exception {
        tapLogin(open(TutorialActivity.class, new Intent()));
        Intent earlier = started();
        tapLogin(open(TutorialActivity.class, new Intent()));
        // The second tap stores a newer state, and its intent is taken off so that started() is
        // empty afterwards.
        started();

        assertTrue(open(browser(earlier, "sato")) instanceof TutorialActivity);
        // The callback carries the older state, so the app shows E002 with code 88, starts nothing
        // and stores no token.
        assertEquals(app().getString(R.string.E002) + "(" + app().getString(R.string.L1001) + ":88)", dialogMessage());
        assertNull(started());
        assertEquals("", AuthInfoUtil.getAccessToken());
    }

    @Test
    public void logoutFromTheDrawerReturnsToTheTutorial() throws Exception {
        signIn("sato");
        ExpensesListActivity home = open(ExpensesListActivity.class, new Intent());
        // A push message delivered through the hub marks notifications as unchecked, and logout
        // must clear that flag as well as the access token.
        NotificationHub.deliver(new RemoteMessage.Builder("device").addData("message", "002差し戻されました").build());
        assertTrue(NotificationCountsUtils.isUncheckedPushNotifications(app()));

        tapMenu(home, 12);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", AuthInfoUtil.getAccessToken());
        assertFalse(NotificationCountsUtils.isUncheckedPushNotifications(app()));

        Intent logout = started();
        assertEquals("/api/v1/logout", logout.getData().getPath());
        assertTrue(open(browser(logout, null)) instanceof TutorialActivity);
        assertEquals(app().getString(R.string.I00010), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tenantSwitchSignsIntoTheOtherCompany() throws Exception {
        ExpensesListActivity home = logIn("sato", ExpensesListActivity.class);
        // Item 13 starts the external-login URL, whose browser round trip signs into another
        // company, as the stored user and the drawer then show.
        assertEquals("サンプル商事株式会社", text(home, R.id.menu_company_name));

        tapMenu(home, 13);
        Intent external = waitStarted();
        assertEquals("/account/externallogin", external.getData().getPath());
        assertTrue(open(browser(external, null)) instanceof TutorialActivity);
        ExpensesListActivity switched = follow(ExpensesListActivity.class, null);
        assertEquals("サンプル物流株式会社", UserInfoUtil.getUserInfo().company.name);
        assertEquals("サンプル物流株式会社", text(switched, R.id.menu_company_name));
    }

    @Test
    public void expiredTokenIsRefreshedAndTheHomeScreenOpensAgain() throws Exception {
        signIn("sato");
        // With an expired access token, opening settings gets a refreshed token, finishes settings
        // and starts the home screen anew.
        AuthInfoUtil.saveAccessToken("at_expired");
        SettingActivity settings = open(SettingActivity.class, new Intent());

        Intent home = waitStarted();
        assertEquals(ExpensesListActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertNotEquals("at_expired", AuthInfoUtil.getAccessToken());
        assertEquals(app().getString(R.string.L00048), text(open(home), R.id.title));
    }

    @Test
    public void failedRefreshAlerts() throws Exception {
        signIn("sato");
        AuthInfoUtil.saveAccessToken("at_expired");
        // When the refresh token is refused too, the app shows E003 and starts no screen.
        AuthInfoUtil.saveRefreshToken("rt_revoked");
        open(SettingActivity.class, new Intent());

        waitUntil(() -> dialogMessage() != null);
        assertEquals(app().getString(R.string.E003), dialogMessage());
        assertNull(started());
    }

    @Test
    public void refreshStatusSendsTheUserThroughLoginAgain() throws Exception {
        // A version-check status of refresh sends the user back through authorize for the same
        // tenant. Waiting for the third CheckUpdateEvent shows the check ran again without
        // finishing the new home screen.
        server.setVersionCheck("refresh", "2.15.0");
        signIn("sato");
        ExpensesListActivity home = open(ExpensesListActivity.class, new Intent());

        Intent authorize = waitStarted();
        assertTrue(home.isFinishing());
        assertEquals("tnt-sample-shoji", authorize.getData().getQueryParameter("tenant_id"));
        assertTrue(open(browser(authorize, null)) instanceof TutorialActivity);
        ExpensesListActivity again = follow(ExpensesListActivity.class, null);
        waitForAnswers(CheckUpdateEvent.class, 3);
        assertFalse(again.isFinishing());
    }
}
