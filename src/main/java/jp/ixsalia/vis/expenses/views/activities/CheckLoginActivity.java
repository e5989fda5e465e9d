package jp.ixsalia.vis.expenses.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;

/**
 * ログイン確認画面 (画面なし)
 * Without an access token it opens the tutorial (login) screen. With one it opens the workflow
 * screen the deep link stored (SplashActivity), or else the home screen. It finishes itself either
 * way.
 */
public class CheckLoginActivity extends BaseActivity {

    @Override
    int getLayoutResId() {
        // No content view, toolbar or drawer.
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (TextUtils.isEmpty(AuthInfoUtil.getAccessToken())) {
            startActivity(new Intent(this, TutorialActivity.class));
            finish();
            return;
        }

        // Stored with the workflow key, so it outlives the login that a link may need first.
        String proxyUserCode = AuthInfoUtil.getWorkflowProxyUserCode();
        String workflowKey = AuthInfoUtil.getWorkflowKey();
        int workflowType = AuthInfoUtil.getWorkFlowType();

        Intent intent;
        if (!TextUtils.isEmpty(workflowKey) && workflowType == AuthInfoUtil.WORKFLOW_TYPE_APPLICATION) {
            // 申請のワークフローリンク: the application is found by the key, so no id is passed.
            intent = new Intent(this, ApplicationAddActivity.class);
            intent.putExtra("mode", Enums.ApplicationMode.appModeEdit.getValue());
            intent.putExtra("applicationId", 0);
            intent.putExtra("fromWorkflow", true);
            intent.putExtra("workflow_key", workflowKey);
            intent.putExtra("proxyUserCode", proxyUserCode);
        } else if (!TextUtils.isEmpty(workflowKey) && workflowType == AuthInfoUtil.WORKFLOW_TYPE_APPROVAL) {
            // 承認のワークフローリンク
            intent = new Intent(this, ApprovalActivity.class);
            intent.putExtra("mode", Enums.ApplicationMode.appModeEdit.getValue());
            intent.putExtra("approvalId", 0);
            intent.putExtra(ApprovalActivity.ARG_APPROVAL_IS_WORK_FLOW, true);
            intent.putExtra(ApprovalActivity.ARG_APPROVAL_WORK_FLOW_KEY, workflowKey);
            intent.putExtra("proxyUserCode", proxyUserCode);
        } else {
            // ホーム画面 (経費一覧)
            intent = new Intent(this, ExpensesListActivity.class);
        }
        // The link is used once.
        AuthInfoUtil.clearWorkflowKey();

        startActivity(intent);
        finish();
    }
}
