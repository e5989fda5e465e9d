/*
 * Shows the tutorial pager and drives browser-based login and logout. The login button opens the
 * authorization endpoint with a fresh random state saved via AuthInfoUtil. When the browser
 * redirects back, onResume checks the callback against that state, then starts
 * LoginUseCase.getUserData. The EventBus user-info events save the tokens and user data and go to
 * CheckLoginActivity, or clear them and show an error. At creation it also asks the server for
 * supported versions and shows an update alert when this build is not listed.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import java.util.UUID;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.events.CheckUpdateEvent;
import jp.ixsalia.vis.expenses.events.GetUserInfoErrorEvent;
import jp.ixsalia.vis.expenses.events.GetUserInfoEvent;
import jp.ixsalia.vis.expenses.events.LoginResponseEvent;
import jp.ixsalia.vis.expenses.usecases.CheckUpdateUseCase;
import jp.ixsalia.vis.expenses.usecases.LoginUseCase;
import jp.ixsalia.vis.expenses.utils.AlertUtil;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.utils.UserInfoUtil;
import jp.ixsalia.vis.expenses.views.adapters.TutorialPagerAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * チュートリアル画面
 */
public class TutorialActivity extends BaseActivity  {
    private ViewPager mViewPager;
    private RadioGroup mIndicator;


    private String IXSALIA_AUTH_ENDPOINT = "https://auth.expense-vendor.example/api/v1/authorization"; // 認証エンドポイント
    private String IXSALIA_CLIENT_ID = "YOUR_CLIENT_ID"; // クライアントID
    private String IXSALIA_CLIENT_SECRET = "YOUR_CLIENT_SECRET"; //クライアントシークレット
    private String IXSALIA_RESPONSE_TYPE = "token"; //レスポンスタイプ
    private String URL_SCHEME_LOGIN = "bizskyexpense://expense"; // login用スキーム
    private String URL_SCHEME_LOGOUT = "bizskyexpense://expense/callback-logout"; // logout用スキーム

    /**
     * Set when fetching user info fails. It suppresses the state-mismatch alert once, because
     * accessLogout has by then replaced the stored state that the login callback is checked
     * against.
     */
    private boolean isAuthError = false;

    @Override
    int getLayoutResId() {
        return R.layout.activity_tutorial;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The pager, adapter and indicator are rebuilt on each resume; the indicator is reset to
        // the first page.
        Integer[] drawables = new Integer[]{R.drawable.tutorialandroid1, R.drawable.tutorialandroid2, R.drawable.tutorialandroid3};
        TutorialPagerAdapter tutorialPagerAdapter = new TutorialPagerAdapter(this, drawables);
        mViewPager = findViewById(R.id.viewPager);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        mViewPager.setAdapter(tutorialPagerAdapter);

        mIndicator = findViewById(R.id.indicator);
        mIndicator.check(mIndicator.getChildAt(0).getId());

        // URIからアクセストークンを取得
        Intent intent = getIntent();
        // The launching intent is re-read on every resume, so the same callback URI is checked
        // again each time the screen returns.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(uri.getScheme());
            builder.encodedAuthority(uri.getAuthority());
            builder.encodedPath(uri.getPath());
            // The token response arrives in the URI fragment, as in the OAuth 2.0 implicit flow
            // with response_type=token. Copying the fragment into the query lets getQueryParameter
            // read access_token, refresh_token and state.
            builder.encodedQuery(uri.getFragment());
            Uri callbackUri = builder.build();

            // login
            Uri redirectUrl = Uri.parse(URL_SCHEME_LOGIN);
            // logout
            Uri redirectLogoutUrl = Uri.parse(URL_SCHEME_LOGOUT);

            if(callbackUri.getScheme().equals(redirectUrl.getScheme())
                    && callbackUri.getHost().equals(redirectUrl.getHost())
                    && callbackUri.getPath().equals(redirectUrl.getPath())) {
                // The tokens are used only if the callback echoes the state saved for the latest
                // request; a mismatch shows error E002.
                if (AuthInfoUtil.getState().equals(callbackUri.getQueryParameter("state"))) {
                    String accessToken = callbackUri.getQueryParameter("access_token");
                    String refreshToken = callbackUri.getQueryParameter("refresh_token");

                    // ユーザ情報を取得
                    new LoginUseCase().getUserData(accessToken, refreshToken);

                } else {
                    if (!isAuthError) {
                        AlertUtil.showAlert(TutorialActivity.this,getString(R.string.E002)+"("+getString(R.string.L1001)+":88)");
                    }
                    isAuthError = false;
                }

            } else if(uri.getScheme().equals(redirectLogoutUrl.getScheme())
                    && uri.getHost().equals(redirectLogoutUrl.getHost())
                    && uri.getPath().contains(redirectLogoutUrl.getPath())) {
                if (AuthInfoUtil.getState().equals(uri.getQueryParameter("state"))) {
                    // 認証情報を削除
                    AuthInfoUtil.clearAuthInfo();

                    ToastUtil.showToast(this, getString(R.string.I00010));
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The version check runs once per creation; the answer comes back as a CheckUpdateEvent
        // handled by getDataVersion.
        CheckUpdateUseCase useCase = new CheckUpdateUseCase();
        useCase.checkUpdateServer();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginResponseEvent(LoginResponseEvent event) {
        // An empty access token counts as a failed login and shows E002.
        if(!TextUtils.isEmpty(event.responseDto.accessToken)){
            /* ログイン確認へ */
            Intent intent = new Intent(TutorialActivity.this,CheckLoginActivity.class);
            startActivity(intent);
            finish();
        }else{
            AlertUtil.showAlert(TutorialActivity.this, getString(R.string.E002));
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetUserInfoResponseEvent(GetUserInfoEvent event) {
        // A null response is treated as failure: tokens and user info are cleared so no partial
        // login is left behind.
        if(event.responseDto != null) {
            AuthInfoUtil.saveAccessToken(event.responseDto.token);
            AuthInfoUtil.saveRefreshToken(event.responseDto.refreshToken);

            // ユーザ情報を保存
            UserInfoUtil.saveUserInfo(event.responseDto);

            /* ログイン確認へ */
            Intent intent = new Intent(TutorialActivity.this,CheckLoginActivity.class);
            startActivity(intent);
            finish();
        }else{
            // 認証情報を削除
            AuthInfoUtil.clearAuthInfo();
            // ユーザ情報を削除
            UserInfoUtil.clearUserInfo();

            AlertUtil.showAlert(TutorialActivity.this, getString(R.string.E004));
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetUserInfoErrorResponseEvent(GetUserInfoErrorEvent event) {

        // Set before logging out so the state mismatch caused by the new logout state is not also
        // reported as an error.
        isAuthError = true;

        // ログアウト
        accessLogout();

        // ユーザ情報を削除
        UserInfoUtil.clearUserInfo();

        // エラーメッセージを表示
        AlertUtil.showOkAlert(TutorialActivity.this, event.responseDto.message);
    }


    /***
     * ログアウト
     */
    public void accessLogout() {
        // Local auth data is cleared first, so the user is logged out in the app even if the
        // browser step never returns.
        AuthInfoUtil.clearAuthInfo();
        String onlyState = UUID.randomUUID().toString();
        Uri parse = Uri.parse("https://auth.expense-vendor.example/api/v1/logout" + "?redirect_uri=" + URL_SCHEME_LOGOUT + "-" +  TutorialActivity.this.getClass().getSimpleName() + "&state=" + onlyState);

        // ログアウトする
        Intent intent = new Intent(Intent.ACTION_VIEW, parse);
        startActivity(intent);

        // The new state replaces the login state; the logout callback is accepted only when it
        // echoes this value.
        AuthInfoUtil.saveState(onlyState);

    }

    /**
     * ログインボタン
     *
     * @param view
     */
    public void onLoginButtonClick(View view) {
        // A new random state for each attempt, so only a callback from this request passes the
        // check in onResume.
        String onlyState = UUID.randomUUID().toString();

        // 認可
        String URL_IXSALIA_LOGIN = IXSALIA_AUTH_ENDPOINT +
                "?response_type=" + IXSALIA_RESPONSE_TYPE +
                "&client_id=" + IXSALIA_CLIENT_ID +
                "&client_secret=" + IXSALIA_CLIENT_SECRET +
                "&redirect_uri=" + URL_SCHEME_LOGIN +
                "&invitation_key=" + AuthInfoUtil.getInvationKey() +
                "&state=" + onlyState;
        LogUtil.log().d("authUrl:" + IXSALIA_AUTH_ENDPOINT);
        Uri parse = Uri.parse(URL_IXSALIA_LOGIN);
        // 外部ブラウザでログイン画面に遷移する
        Intent intent = new Intent(Intent.ACTION_VIEW, parse);
        startActivity(intent);

        AuthInfoUtil.saveState(onlyState);

        // This screen closes once the browser opens; the result comes back later as a new
        // ACTION_VIEW launch handled in onResume.
        finish();
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
            //noop
        }

        @Override
        public void onPageSelected(int position) {
            // Assumes the indicator has one child button per tutorial page.
            mIndicator.clearCheck();
            mIndicator.check(mIndicator.getChildAt(position).getId());
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            //noop
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDataVersion(CheckUpdateEvent event) {
        String strVersion = event.responseDto.version;

        // The server sends a comma-separated list, e.g. "2.14.0,2.15.0"; any exact match with
        // getAppVersion ends the check silently, otherwise the update alert is shown.
        String[] splitVersions = strVersion.split(",");
        for (int i = 0; i < splitVersions.length; i++) {
            if (splitVersions[i].equals(getAppVersion())) {
                return;
            }
        }

        AlertUtil.showAlertCheckUpdate(this);
    }

    /**
     * A fixed string, so it has to change with each release for the update check to match the
     * server list.
     */
    private String getAppVersion() {
        return "2.15.0";
    }
}
