/*
 * Shows push and e-mail notification settings as two expanded groups of rows, loads their values
 * from the server and posts the edited set back after the user confirms. onCreate sends a user
 * without an access token to TutorialActivity. Otherwise it builds the rows and then requests the
 * settings through NotificationUseCase. Results arrive as event-bus events on the main thread. A
 * successful get stores the DTO in currentItem and copies its flags into the rows. switchedItem
 * writes each toggle back into currentItem, and the toolbar button's dialog posts currentItem. Row
 * positions shift with the company's useScannerStorageFlg, so initView, notificationData and
 * switchedItem must agree on them.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.GetUserInfoResponseDto;
import jp.ixsalia.vis.expenses.dtos.PostNotificationRequestDto;
import jp.ixsalia.vis.expenses.events.NotificationResponseGetEvent;
import jp.ixsalia.vis.expenses.events.NotificationResponsePostEvent;
import jp.ixsalia.vis.expenses.setting.SettingChild;
import jp.ixsalia.vis.expenses.setting.SettingGroup;
import jp.ixsalia.vis.expenses.usecases.NotificationUseCase;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.UserInfoUtil;
import jp.ixsalia.vis.expenses.views.adapters.SettingExpandableAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implementing the adapter's ISwichItem callback is how row switch changes reach switchedItem.
 */
public class SettingActivity extends BaseActivity
  implements SettingExpandableAdapter.ISwichItem {

  private SettingExpandableAdapter adapter = null;
  private TextView mToolBarRightText;

  private NotificationUseCase useCase = new NotificationUseCase();

  /**
   * Built on the first tap of the toolbar button and then reused; onDestroy dismisses it if it is
   * showing.
   */
  private AlertDialog dialog;

  /**
   * Set in initView. notificationData and switchedItem read its scanner-storage flag to choose row
   * positions, so they depend on initView having run.
   */
  GetUserInfoResponseDto userInfo;

  /**
   * Null until a get succeeds. After that it is the one settings object: switchedItem mutates it
   * in place and the dialog's OK button posts it. While it is null, toggles are ignored.
   */
  private PostNotificationRequestDto currentItem = null;

  @Override
  int getLayoutResId() {
    return R.layout.activity_setting;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // finish() does not stop this method, so it returns at once to skip the toolbar, the list and
    // the settings request below.
    if (AuthInfoUtil.getAccessToken().isEmpty()) {
      startActivity(new Intent(this, TutorialActivity.class));
      finish();
      return;
    }

    initToolBar();
    initView();

    // The request goes out after initView because the get handler writes into the adapter that
    // initView creates.
    useCase.getNotificationSettings();
  }

  @Override protected void onDestroy() {
    // Dismissing a dialog that is still showing before the activity is destroyed keeps its window
    // from outliving the activity.
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
    super.onDestroy();
  }

  private void initToolBar() {
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    ((TextView) findViewById(R.id.title)).setText(getString(R.string.menu_item_settings));

    Toolbar toolBar = findViewById(R.id.toolbar);
    toolBar.setNavigationIcon(R.drawable.ic_back_ios_blue);
  }

  private void initView() {
    List<SettingGroup> groups = new ArrayList<SettingGroup>();
    // Group 0 is push and group 1 is e-mail. childLists is filled in the same order, so group i
    // pairs with childLists.get(i).
    groups.add(new SettingGroup("プッシュ通知設定", R.drawable.icon_push));

    List<List<SettingChild>> childLists = new ArrayList<List<SettingChild>>();
    // The order of adds fixes the child positions used by the index maps. With the flag off: 0
    // comment, 1 heading, 2 detail change, 3 heading, 4 linkage, 5 heading, 6 to 11 the six result
    // rows, 12 heading, 13 approval request, 14 reminder, 15 blank.
    List<SettingChild> notifications1 = new ArrayList<>();
    notifications1.add(
      new SettingChild("スマートフォンへのプッシュ通知に関する設定をします。", Enums.SettingRowType.comment));
    notifications1.add(
      new SettingChild("最終承認時の申請書に添付された明細", Enums.SettingRowType.group));
    notifications1.add(new SettingChild("明細修正", Enums.SettingRowType.no_group));

    userInfo = UserInfoUtil.getUserInfo();
    // With the flag on, this inserts a row at position 3 and shifts every later row down by one,
    // so linkage moves from 4 to 5. That is why each index map has two variants.
    if (userInfo.company.useScannerStorageFlg) {
      //Origin storage enable status
      notifications1.add(
        new SettingChild("原本保存が必要な明細が存在するとき", Enums.SettingRowType.no_group));
    }

    // Rows typed group are headings. The index maps below never read or write them; only no_group
    // rows carry flags.
    notifications1.add(new SettingChild("データ連携", Enums.SettingRowType.group));
    notifications1.add(new SettingChild("連携データ受信時", Enums.SettingRowType.no_group));
    notifications1.add(new SettingChild("申請した申請書", Enums.SettingRowType.group));
    notifications1.add(new SettingChild("承認", Enums.SettingRowType.no_group));
    notifications1.add(new SettingChild("否認", Enums.SettingRowType.no_group));
    notifications1.add(new SettingChild("差戻", Enums.SettingRowType.no_group));
    notifications1.add(new SettingChild("最終承認時の修正承認", Enums.SettingRowType.no_group));
    notifications1.add(new SettingChild("最終承認時の修正否認", Enums.SettingRowType.no_group));
    notifications1.add(new SettingChild("最終承認時の修正差戻", Enums.SettingRowType.no_group));
    notifications1.add(new SettingChild("承認する申請書", Enums.SettingRowType.group));
    notifications1.add(new SettingChild("承認依頼", Enums.SettingRowType.no_group));
    notifications1.add(new SettingChild("承認期限のリマインド", Enums.SettingRowType.no_group));
    // The trailing blank row exists only in the push group, so push has one more row than e-mail.
    // With the flag on that is 17 rows against 16, and the flag-bearing indices are the same in
    // both groups.
    notifications1.add(new SettingChild("　", Enums.SettingRowType.comment));
    childLists.add(notifications1);

    groups.add(new SettingGroup("Eメール通知設定", R.drawable.icon_email));

    List<SettingChild> notifications2 = new ArrayList<>();
    // The e-mail rows repeat the push rows in the same order, so the same positions serve both
    // groups.
    notifications2.add(
      new SettingChild("Eメール配信による通知に関する設定をします。", Enums.SettingRowType.comment));
    notifications2.add(
      new SettingChild("最終承認時の申請書に添付された明細", Enums.SettingRowType.group));
    notifications2.add(new SettingChild("明細修正", Enums.SettingRowType.no_group));

    //Client Origin storage enable status
    if (userInfo.company.useScannerStorageFlg) {
      //Origin storage enable status
      notifications2.add(
        new SettingChild("原本保存が必要な明細が存在するとき", Enums.SettingRowType.no_group));
    }

    notifications2.add(new SettingChild("データ連携", Enums.SettingRowType.group));
    notifications2.add(new SettingChild("連携データ受信時", Enums.SettingRowType.no_group));
    notifications2.add(new SettingChild("申請した申請書", Enums.SettingRowType.group));
    notifications2.add(new SettingChild("承認", Enums.SettingRowType.no_group));
    notifications2.add(new SettingChild("否認", Enums.SettingRowType.no_group));
    notifications2.add(new SettingChild("差戻", Enums.SettingRowType.no_group));
    notifications2.add(new SettingChild("最終承認時の修正承認", Enums.SettingRowType.no_group));
    notifications2.add(new SettingChild("最終承認時の修正否認", Enums.SettingRowType.no_group));
    notifications2.add(new SettingChild("最終承認時の修正差戻", Enums.SettingRowType.no_group));
    notifications2.add(new SettingChild("承認する申請書", Enums.SettingRowType.group));
    notifications2.add(new SettingChild("承認依頼", Enums.SettingRowType.no_group));
    notifications2.add(new SettingChild("承認期限のリマインド", Enums.SettingRowType.no_group));

    childLists.add(notifications2);

    adapter = new SettingExpandableAdapter(this, groups, childLists, this);
    ExpandableListView listView = (ExpandableListView) findViewById(R.id.setting_expandable_listview);

    if (listView != null) {
      listView.setAdapter(adapter);
      // Both groups open at start, and the click listener below keeps them open.
      listView.expandGroup(0);
      listView.expandGroup(1);

      // Keep groups expanded when their header is tapped
      listView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
        listView.expandGroup(groupPosition);
        // Returning true marks the header click as handled, so the list's own toggle, which would
        // collapse an open group, never runs.
        return true;
      });
    }

    mToolBarRightText = (TextView) findViewById(R.id.rightTextButton);
    mToolBarRightText.setVisibility(View.VISIBLE);
    mToolBarRightText.setText(R.string.title_setting_update);
    // Only the dialog posts settings. A toggle only changes currentItem in memory until OK is
    // pressed.
    mToolBarRightText.setOnClickListener(view -> this.showDialog());
  }

  /**
   * Converts dp to px by multiplying by screen density and adding 0.5 before truncating, which
   * rounds positive values to the nearest pixel. For example, 10 at density 2.625 gives 26.25 +
   * 0.5 = 26.75, which becomes 26.
   */
  public int GetPixelFromDips(float pixels) {
    final float scale = getResources().getDisplayMetrics().density;
    return (int) (pixels * scale + 0.5f);
  }

  /*Post Notification Result*/
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPostNotificationSettings(NotificationResponsePostEvent event) {
    // On success the rows are refilled from currentItem, the object that was posted; the response
    // body's data is not read. A null currentItem makes notificationData do nothing.
    if (event.responseDto != null && event.responseDto.status.equalsIgnoreCase(
      Enums.ApiStatus.success.toString())) {
      PostNotificationRequestDto data = currentItem;
      notificationData(data);
    }
  }

  /*Get Notification Result*/
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onGetNotificationSettings(NotificationResponseGetEvent event) {
    // A failed or empty response leaves currentItem and the rows' checks as they were.
    if (event.responseDto != null && event.responseDto.status.equalsIgnoreCase(
      Enums.ApiStatus.success.toString())) {
      // The received DTO becomes the shared edit buffer that later toggles mutate and the dialog
      // posts.
      currentItem = event.responseDto.getData();
      notificationData(currentItem);
    }
  }

  /**
   * Sets each no_group row's check field from the matching flag by position, then
   * notifyDataSetChanged redraws the switches. Groups 0 and 1 use the same indices with the n and
   * e getters.
   */
  private void notificationData(PostNotificationRequestDto currentItem) {
    if (currentItem != null) {
        // Uses the same layout rule as initView: with the flag on, original-save sits at 3 and
        // each later flag sits one past its flag-off index, e.g. approval request at 14 instead of
        // 13.
        if (userInfo.company.useScannerStorageFlg) {

        //Origin Storage item enabled
        //Push notification enable
        ((SettingChild) adapter.getChild(0, 2)).check =
          currentItem.isnFinalExpenseChange();
        ((SettingChild) adapter.getChild(0, 3)).check =
          currentItem.isnFinalOriginalSave();
        ((SettingChild) adapter.getChild(0, 5)).check =
          currentItem.isnLinkage();
        ((SettingChild) adapter.getChild(0, 7)).check =
          currentItem.isnApproval();
        ((SettingChild) adapter.getChild(0, 8)).check =
          currentItem.isnDenial();
        ((SettingChild) adapter.getChild(0, 9)).check =
          currentItem.isnRemand();
        ((SettingChild) adapter.getChild(0, 10)).check =
          currentItem.isnFinalApprovalChange();
        ((SettingChild) adapter.getChild(0, 11)).check =
          currentItem.isnFinalDenialChange();
        ((SettingChild) adapter.getChild(0, 12)).check =
          currentItem.isnFinalRemandChange();
        ((SettingChild) adapter.getChild(0, 14)).check =
          currentItem.isnApprovalRequest();
        ((SettingChild) adapter.getChild(0, 15)).check =
          currentItem.isnExpired();

        //Email notification enable
        ((SettingChild) adapter.getChild(1, 2)).check =
          currentItem.iseFinalExpenseChange();
        ((SettingChild) adapter.getChild(1, 3)).check =
          currentItem.iseFinalOriginalSave();
        ((SettingChild) adapter.getChild(1, 5)).check =
          currentItem.iseLinkage();
        ((SettingChild) adapter.getChild(1, 7)).check =
          currentItem.iseApproval();
        ((SettingChild) adapter.getChild(1, 8)).check =
          currentItem.iseDenial();
        ((SettingChild) adapter.getChild(1, 9)).check =
          currentItem.iseRemand();
        ((SettingChild) adapter.getChild(1, 10)).check =
          currentItem.iseFinalApprovalChange();
        ((SettingChild) adapter.getChild(1, 11)).check =
          currentItem.iseFinalDenialChange();
        ((SettingChild) adapter.getChild(1, 12)).check =
          currentItem.iseFinalRemandChange();
        ((SettingChild) adapter.getChild(1, 14)).check =
          currentItem.iseApprovalRequest();
        ((SettingChild) adapter.getChild(1, 15)).check =
          currentItem.iseExpired();

        adapter.notifyDataSetChanged();
      } else {
        //Origin Storage item disabled
        //Push notification enable
        ((SettingChild) adapter.getChild(0, 2)).check =
          currentItem.isnFinalExpenseChange();
        ((SettingChild) adapter.getChild(0, 4)).check =
          currentItem.isnLinkage();
        ((SettingChild) adapter.getChild(0, 6)).check =
          currentItem.isnApproval();
        ((SettingChild) adapter.getChild(0, 7)).check =
          currentItem.isnDenial();
        ((SettingChild) adapter.getChild(0, 8)).check =
          currentItem.isnRemand();
        ((SettingChild) adapter.getChild(0, 9)).check =
          currentItem.isnFinalApprovalChange();
        ((SettingChild) adapter.getChild(0, 10)).check =
          currentItem.isnFinalDenialChange();
        ((SettingChild) adapter.getChild(0, 11)).check =
          currentItem.isnFinalRemandChange();
        ((SettingChild) adapter.getChild(0, 13)).check =
          currentItem.isnApprovalRequest();
        ((SettingChild) adapter.getChild(0, 14)).check =
          currentItem.isnExpired();

        //Email notification enable
        ((SettingChild) adapter.getChild(1, 2)).check =
          currentItem.iseFinalExpenseChange();
        ((SettingChild) adapter.getChild(1, 4)).check =
          currentItem.iseLinkage();
        ((SettingChild) adapter.getChild(1, 6)).check =
          currentItem.iseApproval();
        ((SettingChild) adapter.getChild(1, 7)).check =
          currentItem.iseDenial();
        ((SettingChild) adapter.getChild(1, 8)).check =
          currentItem.iseRemand();
        ((SettingChild) adapter.getChild(1, 9)).check =
          currentItem.iseFinalApprovalChange();
        ((SettingChild) adapter.getChild(1, 10)).check =
          currentItem.iseFinalDenialChange();
        ((SettingChild) adapter.getChild(1, 11)).check =
          currentItem.iseFinalRemandChange();
        ((SettingChild) adapter.getChild(1, 13)).check =
          currentItem.iseApprovalRequest();
        ((SettingChild) adapter.getChild(1, 14)).check =
          currentItem.iseExpired();

        adapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Reverse of notificationData: maps a toggled row position to the setter for its flag. Group 0
   * uses the n setters, and any other group uses the e setters. Positions with no case, which are
   * headings and comments, change nothing.
   */
  @Override
  public void switchedItem(int groupPosition, int childPosition,
    boolean checked) {

    // Any exception is only printed; nothing is shown to the user.
    try {
      if(currentItem !=null) {
      // With the flag on, push row 5 sets nLinkage; with the flag off, the same flag is row 4,
      // handled in the branch below.
      if (userInfo.company.useScannerStorageFlg) {
        if (groupPosition == 0) {
          switch (childPosition) {
          case 2:
            currentItem.setnFinalExpenseChange(checked);
            break;
          case 3:
            currentItem.setnFinalOriginalSave(checked);
            break;
          case 5:
            currentItem.setnLinkage(checked);
            break;
          case 7:
            currentItem.setnApproval(checked);
            break;
          case 8:
            currentItem.setnDenial(checked);
            break;
          case 9:
            currentItem.setnRemand(checked);
            break;
          case 10:
            currentItem.setnFinalApprovalChange(checked);
            break;
          case 11:
            currentItem.setnFinalDenialChange(checked);
            break;
          case 12:
            currentItem.setnFinalRemandChange(checked);
            break;
          case 14:
            currentItem.setnApprovalRequest(checked);
            break;
          case 15:
            currentItem.setnExpired(checked);
            break;
          }
        } else {
          switch (childPosition) {
          case 2:
            currentItem.seteFinalExpenseChange(checked);
            break;
          case 3:
            currentItem.seteFinalOriginalSave(checked);
            break;
          case 5:
            currentItem.seteLinkage(checked);
            break;
          case 7:
            currentItem.seteApproval(checked);
            break;
          case 8:
            currentItem.seteDenial(checked);
            break;
          case 9:
            currentItem.seteRemand(checked);
            break;
          case 10:
            currentItem.seteFinalApprovalChange(checked);
            break;
          case 11:
            currentItem.seteFinalDenialChange(checked);
            break;
          case 12:
            currentItem.seteFinalRemandChange(checked);
            break;
          case 14:
            currentItem.seteApprovalRequest(checked);
            break;
          case 15:
            currentItem.seteExpired(checked);
            break;
          }
        }
      } else {
        // Flag-off positions match initView without the original-save row, so there is no case for
        // that flag here.
        if (groupPosition == 0) {
          switch (childPosition) {
          case 2:
            currentItem.setnFinalExpenseChange(checked);
            break;
          case 4:
            currentItem.setnLinkage(checked);
            break;
          case 6:
            currentItem.setnApproval(checked);
            break;
          case 7:
            currentItem.setnDenial(checked);
            break;
          case 8:
            currentItem.setnRemand(checked);
            break;
          case 9:
            currentItem.setnFinalApprovalChange(checked);
            break;
          case 10:
            currentItem.setnFinalDenialChange(checked);
            break;
          case 11:
            currentItem.setnFinalRemandChange(checked);
            break;
          case 13:
            currentItem.setnApprovalRequest(checked);
            break;
          case 14:
            currentItem.setnExpired(checked);
            break;
          }
        } else {
          switch (childPosition) {
          case 2:
            currentItem.seteFinalExpenseChange(checked);
            break;
          case 4:
            currentItem.seteLinkage(checked);
            break;
          case 6:
            currentItem.seteApproval(checked);
            break;
          case 7:
            currentItem.seteDenial(checked);
            break;
          case 8:
            currentItem.seteRemand(checked);
            break;
          case 9:
            currentItem.seteFinalApprovalChange(checked);
            break;
          case 10:
            currentItem.seteFinalDenialChange(checked);
            break;
          case 11:
            currentItem.seteFinalRemandChange(checked);
            break;
          case 13:
            currentItem.seteApprovalRequest(checked);
            break;
          case 14:
            currentItem.seteExpired(checked);
            break;
          }
        }
      }
    }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void showDialog() {

    // The OK lambda reads the currentItem field when OK is pressed, not when the dialog is built,
    // so the post sends the latest toggles.
    if (dialog == null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ExpenseDialogStyle);
      builder.setTitle(R.string.title_dialog_setting);
      builder.setMessage(R.string.message_dialog_setting);

      builder.setPositiveButton(R.string.dialog_setting_ok, (dialog, which) -> {
        useCase.postNotification(currentItem);
      });

      // Cancel only closes the dialog. Toggles already made stay in currentItem and are included
      // in a later post.
      builder.setNegativeButton(R.string.dialog_setting_cancel,
        (dialog, which) -> {
        });

      // Create and show the dialog.
      dialog = builder.create();
    }
    // Later calls skip the builder and show the same dialog again.
    dialog.show();
  }
}
