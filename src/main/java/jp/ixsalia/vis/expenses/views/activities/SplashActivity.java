/*
 * Routes an app launch from a deep link: it reads the launching URI, stores any invitation key,
 * workflow type, decoded workflow key and proxy user code through AuthInfoUtil, then moves on to
 * CheckLoginActivity after one second. The private getWFKey helper splits the text after the
 * workflow marker into the key and the proxy user code. It passes the proxy code back through the
 * ProxyUserCode field rather than its return value, so it must run before that field is saved or
 * sent. The delayed hand-off is cancelled in onDestroy.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;

/**
 * スプラッシュ画面(アプリ起動直後の画面)
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Filled only as a side effect of getWFKey; stays empty when the link carries no
     * proxyUserCode, and is then sent on as an empty extra.
     */
    private String ProxyUserCode = "";

    /**
     * Bound to the main looper so the delayed transition runs on the UI thread; kept as a field so
     * onDestroy can cancel it.
     */
    private final Handler splashHandler = new Handler(Looper.getMainLooper());

    public static final String PACKAGE = "jp.ixsalia.vis.expenses://";
    public static final String APPLICATION = "/Application/Workflow?q=";
    public static final String APPROVAL = "/Approval/Workflow?q=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Intent intent = this.getIntent();
        Uri data = intent.getData();

        // 招待キークリア
        AuthInfoUtil.clearInvationKey();

        // Launches without data, or with an opaque URI, skip all parsing and still go to the login
        // check.
        if (data != null) {
            if (data.isHierarchical()) {
                String schemeAndData = getIntent().getDataString(); // URLを取得
                String invitationKey = "";
                String sWorkFlowKey = "";
                int indexApplication = schemeAndData.toLowerCase().lastIndexOf(APPLICATION.toLowerCase());
                int indexApproval = schemeAndData.toLowerCase().lastIndexOf(APPROVAL.toLowerCase());

                // The invitation key is taken only when the link begins exactly with the prefix
                // (case-sensitive); everything after it becomes the key.
                invitationKey = schemeAndData.startsWith(PACKAGE + "invitation_key=") ? schemeAndData.replace(PACKAGE + "invitation_key=", "") : "";

                // The marker match ignores case, and the Application marker is tested first, so a
                // link holding both is treated as type 1.
                if (schemeAndData.toLowerCase().contains(APPLICATION.toLowerCase())) {
                    String strEncryptWorkFlowKey = "";
                    strEncryptWorkFlowKey = schemeAndData.substring(indexApplication + APPLICATION.length());
                    sWorkFlowKey = getWFKey(strEncryptWorkFlowKey);
                    AuthInfoUtil.saveWorkFlowType(1);
                } else if (schemeAndData.toLowerCase().contains(APPROVAL.toLowerCase())) {
                    String strEncryptWorkFlowKey = "";
                    strEncryptWorkFlowKey = schemeAndData.substring(indexApproval + APPROVAL.length());
                    sWorkFlowKey = getWFKey(strEncryptWorkFlowKey);
                    AuthInfoUtil.saveWorkFlowType(2);
                }

                // The key was cleared above, so a launch without one leaves no stale key from a
                // previous link.
                if (!invitationKey.isEmpty()) {
                    AuthInfoUtil.saveInvationKey(invitationKey);
                }

                // The proxy code is saved only together with a key that decodes; a failed decode
                // saves neither.
                if (!sWorkFlowKey.isEmpty()) {
                    try {
                        // ワークフローキーのBase64のデコード
                        byte[] decodeBase64 = Base64.decode(sWorkFlowKey, Base64.DEFAULT);
                        // ワークフローキーを保存
                        AuthInfoUtil.saveWorkflowKey(new String(decodeBase64, StandardCharsets.UTF_8));
                        AuthInfoUtil.saveWorkflowProxyUserCode(ProxyUserCode);
                    } catch (IllegalArgumentException e) {
                        // デコードできないキーは保存しない
                    }
                }
            }
        }

        // 1秒後にProxyUserCodeを渡して、ログイン確認画面に遷移
        splashHandler
            .postDelayed(
                () -> {
                    Intent sendIntent = new Intent(SplashActivity.this, CheckLoginActivity.class);
                    sendIntent.putExtra("proxyUserCode", ProxyUserCode);
                    startActivity(sendIntent);
                    finish();
                    },
                1000
            );

    }

    @Override
    protected void onDestroy() {
        // Removing every pending callback stops the delayed transition from starting
        // CheckLoginActivity after this screen is gone, for example when the user backs out within
        // the second.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Splits the text after the workflow marker into the key and optional trailing parameters.
     * Trace "abc=&proxyUserCode=u1&ReturnUrl=/x": the tail "&proxyUserCode=u1&ReturnUrl=/x" is cut
     * off, leaving key "abc=". Then "&ReturnUrl=/x" is cut from that tail, and the prefix is
     * removed, giving ProxyUserCode "u1".
     */
    private String getWFKey(String encryptWorkFlowKey) {

        String sWorkFlowKey = "";
        String sRemovedPattern = "";

        int indexProxyUserCode = encryptWorkFlowKey.indexOf("&proxyUserCode=");
        if (indexProxyUserCode != -1) {
            // &proxyUserCode=以降をプロキシのユーザーコードとして取得
            sRemovedPattern = "&" + encryptWorkFlowKey.substring(indexProxyUserCode+1);
            // Pattern.quote makes the removed tail match literally, so characters such as ? or .
            // inside it are not read as regex syntax.
            sWorkFlowKey = Pattern.compile(Pattern.quote(sRemovedPattern)).matcher(encryptWorkFlowKey).replaceAll("");
            int indexRemoved = sRemovedPattern.indexOf("&ReturnUrl");
            if (indexRemoved != -1) {
              String sProxyUserCode =
                  Pattern.compile(Pattern.quote("&" + sRemovedPattern.substring(indexRemoved + 1)))
                      .matcher(sRemovedPattern).replaceAll("");
              ProxyUserCode = Pattern.compile("&proxyUserCode=").matcher(sProxyUserCode).replaceAll("");
          } else {
              ProxyUserCode = Pattern.compile("&proxyUserCode=").matcher(sRemovedPattern).replaceAll("");
          }
        } else {
            // Without a proxy code, only a trailing ReturnUrl parameter is stripped; otherwise the
            // whole tail is the key.
            int indexProxyUserCode2 = encryptWorkFlowKey.indexOf("&ReturnUrl");
            if (indexProxyUserCode2 != -1) {
                sRemovedPattern = "&" + encryptWorkFlowKey.substring(indexProxyUserCode2 + 1);
                sWorkFlowKey = Pattern.compile(Pattern.quote(sRemovedPattern)).matcher(encryptWorkFlowKey).replaceAll("");
            } else {
                sWorkFlowKey = encryptWorkFlowKey;
            }
        }

        return sWorkFlowKey;
    }

}
