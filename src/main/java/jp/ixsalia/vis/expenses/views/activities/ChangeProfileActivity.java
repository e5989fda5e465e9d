/*
 * Loads the profile in onCreate through ProfileUseCase and fills the form when GetProfileEvent
 * arrives on the main thread; that handler also keeps the profile whose rowVersion the update
 * needs. A picked image is encoded in onActivityResult and held until the toolbar's update button
 * builds the request from the form. UpdateProfileEvent shows any server message and, on success,
 * starts a user-data reload whose completion, onGetUserInfoSuccess, ends the screen. mProfile and
 * mNewFileSrc are the state the handlers share.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.GetProfileResponseDto;
import jp.ixsalia.vis.expenses.dtos.UpdateProfileRequestDto;
import jp.ixsalia.vis.expenses.events.GetProfileEvent;
import jp.ixsalia.vis.expenses.events.UpdateProfileEvent;
import jp.ixsalia.vis.expenses.usecases.LoginUseCase;
import jp.ixsalia.vis.expenses.usecases.ProfileUseCase;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.PictureUtil;
import jp.ixsalia.vis.expenses.utils.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * プロフィール変更画面
 * Shows the profile, lets the user change the name, the notification e-mail and the picture, and
 * sends them. After a successful update the stored user info is read again, because the caller
 * repaints the drawer header from it, and the screen returns RESULT_OK.
 */
public class ChangeProfileActivity extends BaseActivity {

    /**
     * Tags the image picker request so onActivityResult can tell its answer from any other.
     */
    private static final int REQ_CODE_PICK_IMAGE = 1;

    private ProfileUseCase mUseCase = new ProfileUseCase();

    /**
     * The profile as loaded; null until the GET answers. Its rowVersion goes back with the update.
     */
    private GetProfileResponseDto.Profile mProfile;

    /**
     * Base64 of a newly picked picture; null keeps the current one.
     */
    private String mNewFileSrc;

    private ImageView mImageView;
    private EditText mNameView;
    private EditText mEmailView;

    @Override
    int getLayoutResId() {
        return R.layout.activity_change_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run before the GET starts, because onGetProfileEvent writes into the views
        // it looks up.
        initToolBar();
        initView();

        mUseCase.getProfileInfo();
    }

    private void initToolBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.menu_item_profile));

        Toolbar toolBar = findViewById(R.id.toolbar);
        toolBar.setNavigationIcon(R.drawable.ic_back_ios_blue);

        TextView rightText = findViewById(R.id.rightTextButton);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(R.string.title_setting_update);
        // Tapping before the profile has loaded does nothing, since updateProfile returns while
        // mProfile is null.
        rightText.setOnClickListener(view -> updateProfile());
    }

    private void initView() {
        mImageView = findViewById(R.id.change_profile_image);
        mNameView = findViewById(R.id.change_profile_name);
        mEmailView = findViewById(R.id.change_profile_email);

        // プロフィール画像の選択
        mImageView.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQ_CODE_PICK_IMAGE);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, a missing intent or a result without a URI leaves the current
        // picture and mNewFileSrc as they were.
        if (requestCode == REQ_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // 180px Base64, the form the server keeps and the drawer decodes.
            String fileSrc = PictureUtil.encodeToBASE64(this, data.getData(), false);
            // A null from the encoder keeps the previous choice, so a failed read never wipes a
            // picture picked earlier.
            if (fileSrc != null) {
                mNewFileSrc = fileSrc;
                mImageView.setImageBitmap(PictureUtil.decodeToBASE64(fileSrc));
            }
        }
    }

    /**
     * 入力内容でプロフィールを更新する
     */
    private void updateProfile() {
        // Nothing to update before the profile (and its rowVersion) is loaded.
        if (mProfile == null) {
            return;
        }
        UpdateProfileRequestDto dto = new UpdateProfileRequestDto();
        dto.rowVersion = mProfile.rowVersion;
        dto.name = mNameView.getText().toString();
        dto.email = mEmailView.getText().toString();
        // With no new pick the loaded fileSrc is sent back as is, so the server keeps the same
        // picture.
        dto.fileSrc = mNewFileSrc != null ? mNewFileSrc : mProfile.fileSrc;
        mUseCase.registerProfileInfo(dto);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetProfileEvent(GetProfileEvent event) {
        // An empty answer leaves mProfile null, which keeps the update button inert.
        if (event.responseDto == null || event.responseDto.result == null) {
            return;
        }
        mProfile = event.responseDto.result;
        ((TextView) findViewById(R.id.change_profile_login_id)).setText(mProfile.loginId);
        ((TextView) findViewById(R.id.change_profile_company_name)).setText(mProfile.companyName);
        ((TextView) findViewById(R.id.change_profile_department_name)).setText(mProfile.departmentName);
        mNameView.setText(mProfile.name);
        mEmailView.setText(mProfile.email);
        // A null bitmap, for example for a profile without a picture, leaves the image the layout
        // shows by default.
        Bitmap image = PictureUtil.decodeToBASE64(mProfile.fileSrc);
        if (image != null) {
            mImageView.setImageBitmap(image);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateProfileEvent(UpdateProfileEvent event) {
        if (event.responseDto == null) {
            return;
        }
        // The message is shown whatever the status, so failures reach the user too.
        if (!TextUtils.isEmpty(event.responseDto.message)) {
            ToastUtil.showToast(this, event.responseDto.message);
        }
        // Any status but success stops here, leaving the screen open with the typed values for
        // another try.
        if (Enums.ApiStatus.success.toString().equals(event.responseDto.status)) {
            // Reads the user info again; BaseActivity stores it and calls onGetUserInfoSuccess.
            new LoginUseCase().getUserData(AuthInfoUtil.getAccessToken(), AuthInfoUtil.getRefreshToken());
        }
    }

    /**
     * On this screen the reload behind this call is started only after a successful update.
     */
    @Override
    public void onGetUserInfoSuccess() {
        // RESULT_OK, then finish.
        setResult(true);
    }
}
