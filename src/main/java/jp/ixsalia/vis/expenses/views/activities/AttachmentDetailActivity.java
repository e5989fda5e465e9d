/*
 * Previews one attachment image and lets the user confirm its deletion. onCreate sends users with
 * no access token to TutorialActivity. Otherwise it reads mode, image URI and list position from
 * the intent, loads the image from the network or local storage, and shows the delete button in
 * MODE_DELETE. When loading finishes, setupPhotoView replaces the plain thumbnail with a zoomable
 * PhotoView. Confirming in the yes/no dialog ends the activity with a result carrying the original
 * position.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import jp.ixsalia.vis.expenses.ImageLoader;
import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.views.fragments.YesNoDialogFragment;

import uk.co.senab.photoview.PhotoView;

/**
 * 添付画像のプレビュー Activity
 */
public class AttachmentDetailActivity extends BaseActivity {
    private ImageView thumbnailImageView;
    private ImageView btnDelete;
    /**
     * The only mode value that modeView acts on.
     */
    private static final int MODE_DELETE = 1;
    private String imageUri;
    private int mode = MODE_DELETE;
    //領収書削除等で何かアクションがあったリストポジション
    private int position;
    //領収書画像プレビュー
    private Bitmap receiptBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() does not end onCreate, so it returns at once; the rest of the method does not
        // run on this finishing instance.
        if (AuthInfoUtil.getAccessToken().isEmpty()) {
            Intent intent1 = new Intent(this, TutorialActivity.class);
            startActivity(intent1);
            finish();
            return;
        }

        initView();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt without a default returns 0 when the key is missing, which matches no mode,
            // so the delete button is not shown. position likewise falls back to 0.
            mode = extras.getInt("mode");
            imageUri = extras.getString("imageUri");
            position = extras.getInt("position");

            // Any URI starting with http, https included, goes through loadImageAuthen, and
            // everything else loads as local. Both loaders hand their drawable to setupPhotoView.
            if (imageUri.startsWith("http")) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.loadImageAuthen(imageUri, thumbnailImageView, drawable -> setupPhotoView(drawable));
            } else {
                ImageLoader.getInstance().loadLocalImage(imageUri, thumbnailImageView, drawable -> setupPhotoView(drawable));
            }

            // Runs only when extras exist; without them the delete button keeps its layout state.
            modeView();
        }

        initToolBar();
    }

    @Override
    int getLayoutResId() {
        return R.layout.activity_attachment_detail;
    }

    private void initView() {
        thumbnailImageView = (ImageView)findViewById(R.id.attachment_detail_image);

        btnDelete = (ImageView) findViewById(R.id.btn_delete);
    }

    /**
     * Shows the delete button and opens a confirmation dialog on tap. Only the positive choice
     * calls deleteFinish; the negative handler is empty, so the preview stays open.
     */
    private void setTabBarTextButton() {
        btnDelete.setVisibility(View.VISIBLE);
        btnDelete.setOnClickListener(view -> {
            YesNoDialogFragment fragment = new YesNoDialogFragment();
            fragment.init(getString(R.string.title_delete_attachment_detail)
                    , getString(R.string.message_delete_attachment_detail)
                    , (dialogInterface, i) -> {
                                deleteFinish();
                            }
                    , (dialogInterface, i) -> {
                            });
            fragment.show(getFragmentManager(), "yesnodialog");
        });
    }

    /**
     * Closes with RESULT_OK and extras isDelete true and the position received at start.
     */
    private void deleteFinish() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putBoolean("isDelete", true);
        bundle.putInt("position", position);

        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initToolBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ((TextView) findViewById(R.id.title)).setText("");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home arrow closes the preview.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key goes to onBackPressed and the method returns false; other keys go to
            // the superclass.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    private void setupPhotoView(Drawable drawable) {
        // The loader's drawable is cast to BitmapDrawable; a null drawable or bitmap leaves the
        // thumbnail showing.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        if (null != bitmapDrawable) {
            receiptBitmap = bitmapDrawable.getBitmap();
            if (null != receiptBitmap) {
                PhotoView photoView = (PhotoView) findViewById(R.id.attachment_detail_photo);

                // 領収書画像の縮尺をセット
                if (receiptBitmap.getWidth() > photoView.getWidth()) {
                    photoView.setScaleType(PhotoView.ScaleType.CENTER_INSIDE);
                } else {
                    photoView.setScaleType(PhotoView.ScaleType.CENTER);
                }
                photoView.setImageBitmap(receiptBitmap);

                // Hides the thumbnail so only the PhotoView shows the image.
                findViewById(R.id.attachment_detail_image).setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 戻るボタン押下時
     * @param view
     */
    public void onTouchBackButton(View view){
        onBackPressed();
    }

    /**
     * 削除ボタン押下時
     * @param view
     */
    public void onTouchDeleteReceiptButton(View view){
        // Shows the same confirmation as the delete button's listener, with the same yes and no
        // handling.
        YesNoDialogFragment fragment = new YesNoDialogFragment();
        fragment.init(getString(R.string.title_delete_attachment_detail)
                , getString(R.string.message_delete_attachment_detail)
                , (dialogInterface, i) -> {
                            deleteFinish();
                        }
                , (dialogInterface, i) -> {
                        });
        fragment.show(getFragmentManager(), "yesnodialog");
    }

    /**
     * タッチイベント（無効化）
     * @param view
     */
    public void onTouchReceiptImageView(View view){

    }

    /**
     * モードに従ってView切り替え
     */
    public void modeView(){
        // Only MODE_DELETE has a case; other modes leave the screen view-only.
        switch (mode){
            case MODE_DELETE:
                setTabBarTextButton();
                break;
        }
    }
}
