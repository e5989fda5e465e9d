/*
 * Shows the user's receipt images in a paged grid and lets them add new receipts from the camera
 * or from a document picker. The list has two tabs: tab 1 asks the server for "untreated" receipts
 * and tab 2 for "treated" ones. Pages are fetched on a background thread with RxJava, and the
 * result is merged into ReceiptListAdapter on the main thread. Uploads, OCR analysis, receipt
 * creation and deletion go through ReceiptUseCase, and their results come back to the @Subscribe
 * methods. A long press on tab 1 switches to a select mode with its own toolbar, from which the
 * selected receipts can be deleted.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.constants.GlobalConstants;
import jp.ixsalia.vis.expenses.dtos.AnalyzeImageResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetDataConnectListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetImageUploadDto;
import jp.ixsalia.vis.expenses.dtos.GetReceiptListResponseDto;
import jp.ixsalia.vis.expenses.dtos.HttpResponse;
import jp.ixsalia.vis.expenses.dtos.PostDataMultiRequest;
import jp.ixsalia.vis.expenses.dtos.PostReceiptRequestDto;
import jp.ixsalia.vis.expenses.events.AddImageEvent;
import jp.ixsalia.vis.expenses.events.AddReceiptEvent;
import jp.ixsalia.vis.expenses.events.AnalyzeCacheImageEvent;
import jp.ixsalia.vis.expenses.events.ApiResponseEvent;
import jp.ixsalia.vis.expenses.events.ChangeExpenseEvent;
import jp.ixsalia.vis.expenses.events.GetReceiptListEvent;
import jp.ixsalia.vis.expenses.networks.ApiClient;
import jp.ixsalia.vis.expenses.usecases.ReceiptUseCase;
import jp.ixsalia.vis.expenses.utils.AlertUtil;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.utils.PathUtil;
import jp.ixsalia.vis.expenses.utils.PictureUtil;
import jp.ixsalia.vis.expenses.utils.ToastUtil;
import jp.ixsalia.vis.expenses.views.adapters.ReceiptListAdapter;
import jp.ixsalia.vis.expenses.views.customviews.EndlessScrollListener;
import jp.ixsalia.vis.expenses.views.customviews.MultiSwipeRefreshLayout;
import jp.ixsalia.vis.expenses.views.customviews.TabBarReceiptList;
import jp.ixsalia.vis.expenses.views.fragments.YesNoDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Results reach this activity in two ways. The list request is observed through RxJava and passed
 * straight to onGetReceiptListEvent. The upload, OCR, add and delete results arrive at EventBus
 * handlers that run on the main thread.
 */
public class ReceiptListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Permission requests use GlobalConstants' 881 and 882, so onRequestPermissionsResult can tell
     * them apart from the activity-result codes 10 and 20.
     */
    private static final int REQ_CODE_PERMISSION_STORAGE = 100;
    private static final int REQ_CODE_PERMISSION_READ = 101;
    /**
     * These are the startActivityForResult codes that onActivityResult switches on.
     * onRequestPermissionsResult also passes REQ_CODE_CAMERA to startCamera once the camera
     * permission is granted.
     */
    private static final int REQ_CODE_CAMERA = 10;
    private static final int REQ_CODE_GALLERY = 20;

    /**
     * This tag is passed to gotoExpenseAdd by expenseCreate when a newly uploaded receipt opens
     * the expense-add screen.
     */
    public static final String ADD_RECEIPT = "ADD_RECEIPT";

    /**
     * Holds the local path of the last picked or captured file after resizing. expenseCreate
     * forwards it in the bundle.
     */
    private String filePath;
    /**
     * picCameraUri is the MediaStore row created before the camera opens. It is the fallback for
     * getPicUri when the camera returns no data, and callApiAddReceipt deletes it once the receipt
     * is added without OCR. picUri is the Uri actually used for the current upload.
     */
    private Uri picUri, picCameraUri;

    // receiptList
    private TextView tvNoItem;
    private List<GetReceiptListResponseDto.ReceiptImageItem> mList;
    /**
     * Filled by the delete confirmation with the items being deleted. getDeletedExpense removes
     * exactly these from the adapter and then clears the list, so the two must run in that order.
     */
    private List<GetReceiptListResponseDto.ReceiptImageItem> mListSelected = new ArrayList<>();
    /**
     * Mirrors whether the loading overlay is visible. It is set only by showOrHideLoading.
     */
    private boolean mLoadingFlag;
    private long mId;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    // Tab
    private int tabNo = 1;

    // ReceiptList
    private ReceiptListAdapter receiptListAdapter = null;
    private ReceiptUseCase receiptUseCase = new ReceiptUseCase();

    // ReceiptListThumbnail
    private GridView receiptThumbnailGridView = null;
    /**
     * Its refreshing state also tells onGetListDataResponse whether to replace the adapter's list
     * (a reload from page 1) or append to it (a scroll-triggered next page).
     */
    private MultiSwipeRefreshLayout mRefreshLayout = null;

    // Select mode (0: normal, 1: selecting)
    private int mode = 0;

    // EndlessScroll
    private int mCurrentPage = 1;
    /**
     * This is the total page count from the last response. getReceiptList stops asking once
     * mCurrentPage passes it. For example, if mCurrentPage is 1 and mMaxPage is 1, the first
     * request sends pageNo 1 and the page number moves to 2. A response with totalPage 3 then
     * raises mMaxPage to 3. Scrolling fetches pages 2 and 3, and at page 4 the request returns
     * early.
     */
    private int mMaxPage = 1;
    private EndlessScrollListener endlessScrollListener = null;

    // Add Receipt
    private String uploadFileName;
    /**
     * Name of the file sent by uploadImage. callAadReceiptApi and expenseCreate send it along with
     * the uploaded image's id.
     */
    private String imageId;
    /**
     * Entry date from the last upload response. It stays empty when that response had no image.
     */
    private String entryDate = "";
    private ImageView addButton = null;
    View root;
    /**
     * Bitmap of the last picked or captured receipt, decoded by PictureUtil from picUri.
     */
    private Bitmap addReceiptBitmap = null;
    private View mLoading = null;
    /**
     * Upload response kept for the rest of the add flow. askAnalyzeImage, callAadReceiptApi and
     * expenseCreate all read its first id, so they may run only after onUploadImage has stored a
     * dto with at least one id.
     */
    private GetImageUploadDto mGetImageUploadDto = null;
    private boolean isFromCamera;
    /**
     * MIME type that the ContentResolver reports for picUri. askAnalyzeImage sends check=true only
     * when it equals application/pdf.
     */
    private String imageMime = "";

    /**
     * Without an access token the user is sent to CheckLoginActivity and this activity finishes
     * before any view or list setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(AuthInfoUtil.getAccessToken())) {
            startActivity(new Intent(ReceiptListActivity.this, CheckLoginActivity.class));
            finish();
        } else {
            // initToolBar runs before initViews, so neither mRefreshLayout nor receiptListAdapter
            // is assigned yet while it calls setTab and modeChange. tabChange's early return for
            // the unchanged tab 1 and modeChange's null check on the adapter keep those calls from
            // touching them.
            initToolBar();
            initViews(null);

            getReceiptList();
        }
    }

    /**
     * Wires the tab listener and then calls it directly for the starting tab before checking that
     * tab's radio button. The radio id comes from TabBarReceiptList.tabId by tab number.
     */
    private void setTab(final int selectedTabNo) {
        TabBarReceiptList tabBar = (TabBarReceiptList) findViewById(R.id.tabBarReceiptList);
        tabBar.setOnTabCheckedChangeListener(onTabCheckedChangeListener);
        if (onTabCheckedChangeListener != null) {
            onTabCheckedChangeListener.onTabCheckedChange(selectedTabNo);
            ((RadioGroup) findViewById(R.id.radioGroup)).check(TabBarReceiptList.tabId.get(selectedTabNo));
        }
    }

    /**
     * Every tab change from the tab bar goes through tabChange, which ignores a repeat of the
     * current tab.
     */
    private TabBarReceiptList.OnTabCheckedChangeListener onTabCheckedChangeListener = new TabBarReceiptList.OnTabCheckedChangeListener() {
        @Override
        public void onTabCheckedChange(int selectedTabNo) {
            tabChange(selectedTabNo);
        }
    };

    /**
     * Switches the list between tab 1 (untreated) and tab 2 (treated) and reloads it from page 1.
     * Setting refreshing to true makes the incoming page replace the old list rather than being
     * appended to it.
     */
    private void tabChange(final int selectedTabNo) {
        if (tabNo == selectedTabNo) {
            return;
        }
        tabNo = selectedTabNo;
        // Select mode exists only on tab 1, so moving to tab 2 first drops back to normal mode and
        // clears the selection.
        if (tabNo == 2) {
            mode = 0;
            modeChange();
        }

        showOrHideLoading(true);
        mRefreshLayout.setRefreshing(true);
        mCurrentPage = 1;
        if (tabNo == 1) {
            // Only tab 1 offers the add button. Tab 2 hides it.
            addButton.setVisibility(View.VISIBLE);
            getReceiptList();
        } else if (tabNo == 2) {
            addButton.setVisibility(View.GONE);
            getReceiptList();
        }
    }

    /**
     * Sets up both toolbars: the normal one with a title, and the select-mode one with exit and
     * delete buttons. It then applies the current tab and mode to the views.
     */
    private void initToolBar(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.menu_item_receipt));

        Toolbar selectModeToolbar = findViewById(R.id.toolbar_receipt_selectmode);
        ImageView exitButton = selectModeToolbar.findViewById(R.id.toolbar_receipt_selectmode_exitButton);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = 0;
                modeChange();
            }
        });
        ImageView deleteButton = selectModeToolbar.findViewById(R.id.toolbar_receipt_selectmode_deleteButton);
        // With no thumbnail selected, this only shows a toast. Otherwise a yes/no dialog asks for
        // confirmation, and the "yes" action builds the delete request.
        deleteButton.setOnClickListener(v -> {
            if(receiptListAdapter.selectThumbnailCount() == 0){
                ToastUtil.showToast(v.getContext(), "削除する画像を選択して下さい。", 3000);
            } else {
                YesNoDialogFragment yesNoDialogFragment = new YesNoDialogFragment();
                yesNoDialogFragment.init(getString(R.string.title_delete_receipt_detail),
                        getString(R.string.message_delete_receipt_detail),
                        (dialog, which) -> {
                            // Collects the selected receipts' ids for the request and keeps the
                            // same items in mListSelected, so getDeletedExpense can remove them
                            // from the adapter after the server confirms.
                            List<Long> targetReceiptList = new ArrayList();
                            mListSelected.clear();
                            for(GetReceiptListResponseDto.ReceiptImageItem receiptImageItem: receiptListAdapter.getListData()){
                                if(receiptImageItem.selected){
                                    targetReceiptList.add(receiptImageItem.id);
                                    mListSelected.add(receiptImageItem);
                                }
                            }

                            PostDataMultiRequest postDataMultiRequest = new PostDataMultiRequest();
                            postDataMultiRequest.targets = targetReceiptList;
                            receiptUseCase.deleteReceipt(postDataMultiRequest);
                        },
                        (dialog, which) -> {
                        });
                yesNoDialogFragment.show(getFragmentManager(), "yesnodialog");
            }
        });

        setTab(tabNo);
        modeChange();
    }

    /**
     * Mode 0 shows the normal toolbar, enables both tab buttons and clears every selection. Mode 1
     * shows the select-mode toolbar and disables the tab buttons, so the tab cannot change while
     * items are selected.
     */
    private void modeChange(){
        if(mode == 0){
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setVisibility(View.VISIBLE);
            Toolbar selectModeToolbar = findViewById(R.id.toolbar_receipt_selectmode);
            selectModeToolbar.setVisibility(View.GONE);
            findViewById(R.id.tab_not_created).setEnabled(true);
            findViewById(R.id.tab_created).setEnabled(true);
            // The adapter is null during the first call from initToolBar, and this check skips the
            // list reset then.
            if(receiptListAdapter != null){
                receiptListAdapter.selectReset(false);
                receiptListAdapter.notifyDataSetChanged();
                // Setting the adapter again makes the grid rebuild every cell, so check marks
                // drawn directly by the item click listener are cleared too.
                receiptThumbnailGridView.setAdapter(receiptListAdapter);
                TextView toolbarTitle = selectModeToolbar.findViewById(R.id.toolbar_receipt_selectmode_title);
                toolbarTitle.setText(String.valueOf(receiptListAdapter.selectThumbnailCount())+"件選択中");
            }
        } else {
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setVisibility(View.GONE);
            Toolbar selectModeToolbar = findViewById(R.id.toolbar_receipt_selectmode);
            selectModeToolbar.setVisibility(View.VISIBLE);
            findViewById(R.id.tab_not_created).setEnabled(false);
            findViewById(R.id.tab_created).setEnabled(false);
        }
    }

    /**
     * Looks up the list views, attaches the adapter with an empty list, and hooks up
     * pull-to-refresh and endless scrolling. Both of those end in getReceiptList.
     */
    private void initViews(View v) {
        tvNoItem = findViewById(R.id.tv_no_item);
        mLoading = findViewById(R.id.fl_loading);

        mRefreshLayout = findViewById(R.id.srl_refresh);
        // Pull-to-refresh resets both counters to 1, so getReceiptList always sends page 1. The
        // response's totalPage then sets the real page limit.
        mRefreshLayout.setOnRefreshListener(() -> {
            mRefreshLayout.setRefreshing(true);
            mCurrentPage = 1;
            mMaxPage = 1;
            getReceiptList();
        });
        // Lets the swipe gesture start from the grid and also from the empty-list text shown in
        // its place.
        mRefreshLayout.setSwipeableChildren(R.id.receiptThumbnailGridView, R.id.tv_no_item);

        addButton = findViewById(R.id.receipt_list_addbutton);

        root = findViewById(R.id.drawer_layout);

        receiptThumbnailGridView = findViewById(R.id.receiptThumbnailGridView);
        receiptThumbnailGridView.setEmptyView(tvNoItem);
        receiptListAdapter = new ReceiptListAdapter(this, new ArrayList<>());
        receiptThumbnailGridView.setAdapter(receiptListAdapter);

        // When the grid is scrolled to its end, the next page is requested. getReceiptList returns
        // at once once mCurrentPage exceeds mMaxPage.
        endlessScrollListener = new EndlessScrollListener();
        endlessScrollListener.setOnReachEndListener(new EndlessScrollListener.OnReachEndListener() {
            @Override
            public void onEndReached() {
                getReceiptList();
            }
        });
        receiptThumbnailGridView.setOnScrollListener(endlessScrollListener);
        receiptThumbnailGridView.setOnItemClickListener(onItemSelectListener);
        receiptThumbnailGridView.setOnItemLongClickListener(onItemLongSelectListener);

    }

    /**
     * Only logs the resource name of the clicked view.
     */
    @Override
    public void onClick(View view) {
       LogUtil.log().i(getResources().getResourceName(view.getId()));
    }

    /**
     * In normal mode, a tap opens the receipt detail with the item's ids, amounts and dates in a
     * bundle. In select mode, it toggles that item's selection instead.
     */
    private AdapterView.OnItemClickListener onItemSelectListener = (adapterView, view, position, l) -> {
        GetReceiptListResponseDto.ReceiptImageItem item = (GetReceiptListResponseDto.ReceiptImageItem)receiptListAdapter.getItem(position);
        if(mode == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("imageId", item.imageId);
            bundle.putString("imageMime", item.imageMime);
            bundle.putLong("expenseId", item.expenseId);
            bundle.putSerializable("imageItem", item.image);
            bundle.putString("subject", item.subject);
            bundle.putString("paymentDate", item.paymentDate);
            bundle.putDouble("amount", item.amount);
            bundle.putString("originalSave", item.originalSaveName);
            // item.image must be non-null here, because entryDateTime is read from it.
            bundle.putString("entryDateTime", item.image.entryDateTime);
            bundle.putDouble("tax10PaymentAmount", item.tax10PaymentAmount);
            bundle.putDouble("taxRelief8PaymentAmount", item.taxRelief8PaymentAmount);
            bundle.putDouble("nonTaxablePaymentAmount", item.nonTaxablePaymentAmount);
            bundle.putDouble("unTaxablePaymentAmount", item.unTaxablePaymentAmount);
            bundle.putDouble("tax8PaymentAmount", item.tax8PaymentAmount);
            bundle.putDouble("cashlessRebate", item.cashlessRebate);
            bundle.putString("expenseType", item.expenseType);
            gotoReceiptDetail(tabNo, item.id, position, "", bundle ,"");
        } else if(mode == 1){
            // The check mark views of the tapped cell are shown or hidden directly, without
            // notifying the adapter. The title is then updated from the adapter's selection count.
            item.selected = !item.selected;
            ImageView selectCheckMark = view.findViewById(R.id.grid_item_receipt_cheack_mark_imageview);
            ImageView selectCheckMarkBg = view.findViewById(R.id.grid_item_receipt_cheack_mark_bg);
            if(item.selected){
                selectCheckMark.setVisibility(View.VISIBLE);
                selectCheckMarkBg.setVisibility(View.VISIBLE);
            } else {
                selectCheckMark.setVisibility(View.GONE);
                selectCheckMarkBg.setVisibility(View.GONE);
            }

            Toolbar selectModeToolbar = findViewById(R.id.toolbar_receipt_selectmode);
            TextView title = selectModeToolbar.findViewById(R.id.toolbar_receipt_selectmode_title);
            title.setText(String.format("%s%s", String.valueOf(receiptListAdapter.selectThumbnailCount()), getString(R.string.receipt_toolbar_seleted)));
            // Deselecting the last item leaves select mode automatically.
            if(receiptListAdapter.selectThumbnailCount() == 0){
                mode = 0;
                modeChange();
            }
        }
    };

    /**
     * A long press enters select mode only on tab 1. On tab 2 it does nothing.
     */
    private AdapterView.OnItemLongClickListener onItemLongSelectListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
            if(tabNo == 1){
                mode = 1;
                modeChange();
            }
            // Returning false leaves the gesture unconsumed, so the grid can still deliver the
            // item click when the finger lifts. In select mode, that click toggles the pressed
            // item.
            return false;
        }
    };

    // Click Add Receipt Button
    public void onAddButtonClick(View view) {
        // Offers the camera or the document picker. If the permission check returns true, the
        // chosen source starts at once. Otherwise onRequestPermissionsResult starts it for the
        // same request code once every permission is granted.
        String items[] = { getString(R.string.L00029), getString(R.string.L00030) };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, (dialogInterface, i) -> {
            switch (i) {
                case 0:
                    if (super.checkAndRequestPermissions(GlobalConstants.REQ_CODE_PERMISSIONS_FOR_CAMERA)) {
                        picCameraUri = startCamera(REQ_CODE_CAMERA);
                    }
                    break;
                case 1:
                    if (super.checkAndRequestPermissions(GlobalConstants.REQ_CODE_PERMISSIONS_FOR_READ_MEDIA)) {
                        startGallary();
                    }
                    break;
            }
        });
        // Cancel
        builder.setNegativeButton(R.string.DIALOG_cancel, null);
        builder.show();
    }

    /**
     * A response that arrives while the refresh spinner is showing replaces the list and resets
     * the scroll listener's item count. Any other response is appended as the next page. A null
     * dto or a null list changes nothing.
     */
    public void onGetListDataResponse(final GetReceiptListResponseDto responseDto) {

        if ((responseDto != null) && (responseDto.requestList != null)) {
            if (mRefreshLayout.isRefreshing()) {
                receiptListAdapter.setListData(responseDto.requestList);
                endlessScrollListener.notifyItemsCountChanged();
            } else {
                receiptListAdapter.addListData(responseDto.requestList);
            }
        }
    }

    /**
     * Called directly from getReceiptList's observer and also subscribed on EventBus. It merges
     * the page and keeps the select-mode title count current.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetReceiptListEvent(final GetReceiptListEvent event) {

        if (event.responseDto != null) {
            // A totalPage of 0 or less keeps the previous limit instead of shrinking it.
            if (event.responseDto.totalPage > 0) {
                mMaxPage = event.responseDto.totalPage;
            }
            if (event.responseDto.requestList != null) {
                this.onGetListDataResponse(event.responseDto);
                if(mode == 1){
                    TextView title = findViewById(R.id.toolbar_receipt_selectmode).findViewById(R.id.toolbar_receipt_selectmode_title);
                    title.setText(String.valueOf(receiptListAdapter.selectThumbnailCount())+"件選択中");
                }
            }
        }

        // The spinner and overlay are hidden even when the response had no dto, so a failed page
        // never leaves them showing.
        mRefreshLayout.setRefreshing(false);
        showOrHideLoading(false);
    }

    /**
     * When a response is present, the selected items are removed locally, a toast reports how many
     * were removed, and the grid is rebuilt.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiResponseEvent(final ApiResponseEvent event) {
        if (event.responseDto != null) {
            // The count is read before the selected items are removed below.
            int deletedCount = receiptListAdapter.selectThumbnailCount();
            // Walking backwards keeps the indexes of items not yet visited valid after each
            // removal.
            for(int i=receiptListAdapter.getListData().size()-1;i>=0;i--){
                if(receiptListAdapter.getListData().get(i).selected){
                    receiptListAdapter.getListData().remove(i);
                }
            }

            // adapter and view reset.
            ToastUtil.showToast(this, String.format("%d件削除しました。",deletedCount),5000);
            receiptListAdapter.notifyDataSetChanged();
            receiptThumbnailGridView.setAdapter(receiptListAdapter);
            TextView title = findViewById(R.id.toolbar_receipt_selectmode).findViewById(R.id.toolbar_receipt_selectmode_title);
            title.setText(String.valueOf(receiptListAdapter.selectThumbnailCount())+"件選択中");
        }
    }

    /**
     * Keeps the overlay's visibility and mLoadingFlag in step.
     */
    private void showOrHideLoading(boolean show) {
        mLoading.setVisibility(show ? View.VISIBLE : View.GONE);
        mLoadingFlag = show;
    }

    /**
     * A picker returns its Uri in the intent. The camera writes into the EXTRA_OUTPUT Uri and may
     * return no data, in which case the Uri created by startCamera is used.
     */
    private Uri getPicUri(Intent data, Uri picCameraUri) {
        if (data != null && data.getData() != null) {
            return data.getData();
        }
        return picCameraUri;
    }

    // Image/Pdf
    private void startGallary() {
        // Opens the system document picker with any openable type, narrowed to images and PDF by
        // EXTRA_MIME_TYPES from GlobalConstants.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, GlobalConstants.mimeTypeImagesAndPdf);
        startActivityForResult(intent, REQ_CODE_GALLERY);
    }

    /**
     * Camera and gallery results start an upload. Results from the expense-add and receipt-detail
     * screens reload the list from page 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result leaves the list as it is.
        if (Activity.RESULT_OK != resultCode) {
            // Before returning for a cancelled result, this makes sure the activity is registered
            // with EventBus, so the @Subscribe handlers still receive events.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            return;
        }
        switch (requestCode) {
            case REQ_CODE_CAMERA:
                // The camera image is resized and compressed into a local file before upload. The
                // file path is resolved from the Uri by PathUtil.getPathCamera.
                picUri = getPicUri(data, picCameraUri);
                imageMime = getContentResolver().getType(picUri);
                addReceiptBitmap = PictureUtil.getBitmap(this, picUri, false);
                filePath = PathUtil.resizeAndCompressImageBeforeSend(this, PathUtil.getPathCamera(this, picUri), null, picUri);
                uploadImage(filePath);
                break;
            case REQ_CODE_GALLERY:
                picUri = getPicUri(data, picCameraUri);
                imageMime = getContentResolver().getType(picUri);
                // This local filePath shadows the field. Writes to the field below use
                // this.filePath.
                String filePath = PathUtil.getPath(this, picUri);

                // When no file path can be resolved for the Uri, the bytes are read through the
                // ContentResolver and handed to PathUtil together with the display name, and that
                // result is uploaded.
                if (TextUtils.isEmpty(filePath)) {
                    byte[] filedata = getFile(this, picUri);
                    String fileName = getFileNameOnlyFromUri(picUri);
                    String fileRealPath = PathUtil.resizeAndCompressImageBeforeSendForContentProvider(this, filedata, fileName, picUri);
                    uploadImageForContentProvider(fileRealPath, fileName);
                } else {
                    // Images are resized before upload. Anything else goes through
                    // PathUtil.getConvertPdfUri.
                    if (PathUtil.isImageFile(filePath)) {
                        this.filePath = PathUtil.resizeAndCompressImageBeforeSend(this, filePath, null, picUri);
                        uploadImage(this.filePath);
                    } else {
                        // The field filePath gets the path of the converted Uri (flag true), and
                        // picUri becomes the converted Uri (flag false). The upload is given the
                        // local path from getPath.
                        this.filePath = PathUtil.getPath(this, PathUtil.getConvertPdfUri(this, picUri, true));
                        picUri = PathUtil.getConvertPdfUri(this, picUri, false);
                        uploadImage(filePath);
                    }
                }
                // Decoded after the branches above, so it uses picUri as any PDF conversion left
                // it.
                addReceiptBitmap = PictureUtil.getBitmap(this, picUri, false);
                break;
            case REQ_CODE_EXPENSE_ADD:
                showOrHideLoading(true);
                mRefreshLayout.setRefreshing(true);
                mCurrentPage = 1;
                getReceiptList();
                break;
            case REQ_CODE_RECEIPT_DETAIL:
                showOrHideLoading(true);
                mRefreshLayout.setRefreshing(true);
                mCurrentPage = 1;
                // A non-zero expenseLength from the detail screen switches to tab 2, which reloads
                // the list there. Zero keeps the current tab and reloads it.
                int expenseLength = data.getIntExtra("expenseLength", 0);
                if (expenseLength == 0) {
                    getReceiptList();
                } else {
                    RadioGroup radioGroup = findViewById(R.id.radioGroup);
                    radioGroup.check(TabBarReceiptList.tabId.get(2));
                    tabChange(2);
                }
                break;
        }
    }

    /**
     * Reads the whole stream into memory in 1024-byte chunks. Any exception, including a virtual
     * file with no stream type, yields null instead of a partial array.
     */
    public static byte[] getFile(Context context, Uri uri) {
        try (InputStream inputStream = getInputStream(context, uri);
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream()) {
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            return byteBuffer.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Virtual documents have no raw bytes to open, so they are read through a typed stream. Every
     * other Uri is opened directly.
     */
    private static InputStream getInputStream(Context context, Uri uri)  throws IOException {

        ContentResolver cr = context.getContentResolver();
        String mimeType = "*/*";

        if (isVirtualFile(context, uri)) {
            return getInputStreamForVirtualFile(context, uri, mimeType);
        } else {
            return cr.openInputStream(uri);
        }
    }

    /**
     * Only document Uris can be virtual. For those, the document's COLUMN_FLAGS is queried, and a
     * missing row counts as flags 0, meaning not virtual.
     */
    private static boolean isVirtualFile(Context context, Uri uri) {
        if (!DocumentsContract.isDocumentUri(context, uri)) {
            return false;
        }
        Cursor cursor = context.getContentResolver().query(
                uri,
                new String[]{DocumentsContract.Document.COLUMN_FLAGS},
                null,
                null,
                null
        );

        int flags = 0;
        if (cursor.moveToFirst()) {
            flags = cursor.getInt(0);
        }

        cursor.close();
        // Tests the FLAG_VIRTUAL_DOCUMENT bit of the flags value.
        return (flags & DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT) != 0;
    }

    private static InputStream getInputStreamForVirtualFile(Context context, Uri uri, String mimeTypeFilter) throws IOException {

        ContentResolver cr = context.getContentResolver();
        String[] mimeTypes = cr.getStreamTypes(uri, mimeTypeFilter);
        if (mimeTypes == null || mimeTypes.length < 1) {
            throw new FileNotFoundException();
        }
        // The first type the provider lists is taken as is.
        AssetFileDescriptor fd = cr.openTypedAssetFileDescriptor(uri, mimeTypes[0], null);
        return fd.createInputStream();
    }

    // Validate and Upload Image Directly
    private void uploadImage(String filePath) {
        // A null path shows an upload-failure alert. The extension after the last dot is
        // lowercased and must be .jpg, .jpeg or .pdf. Only then is the overlay shown and the
        // upload started.
        if (filePath == null) {
            AlertUtil.showAlert(this, "領収書のアップロードに失敗しました");
        } else {
            // For example, ".../IMG_1.JPEG" gives ".jpeg" and is accepted, while ".../scan.png"
            // gives ".png" and is refused with an alert.
            String fileExt = filePath.substring(filePath.lastIndexOf(".")).toLowerCase();
            if (!(fileExt.equals(".jpg") || fileExt.equals(".jpeg") || fileExt.equals(".pdf"))) {
                AlertUtil.showAlert(this, "対応していないファイル形式です");
            } else {
                showOrHideLoading(true);
                // Keeps only the last path segment as the name sent with the receipt.
                uploadFileName = new File(filePath).getName();
                receiptUseCase.postImage(filePath);
            }
        }
    }

    // Validate and Upload Image for a File from a Content Provider
    private void uploadImageForContentProvider(String filePath, String fileName) {
        // Makes the same checks and upload as uploadImage. The fileName argument is not used in
        // this method.
        if (filePath == null) {
            AlertUtil.showAlert(this, "領収書のアップロードに失敗しました");
        } else {
            String fileExt = filePath.substring(filePath.lastIndexOf(".")).toLowerCase();
            if (!(fileExt.equals(".jpg") || fileExt.equals(".jpeg") || fileExt.equals(".pdf"))) {
                AlertUtil.showAlert(this, "対応していないファイル形式です");
            } else {
                showOrHideLoading(true);
                uploadFileName = new File(filePath).getName();
                receiptUseCase.postImage(filePath);
            }
        }
    }

    /**
     * Continues the add flow after an upload. It stores the response, shows the server's warning
     * first when the image check failed and a message is present, and then offers OCR.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadImage(AddImageEvent event) {
        // An empty id list ends the flow here, because every later step reads the first id.
        if ((event.dto == null) || (event.dto.ids.size() <= 0)) {
            return;
        }

        if (event.dto.image != null) {
            entryDate = event.dto.image.entryDate;
        }
        Log.d("TAG IMAGE ID", event.dto.ids.get(0));
        mGetImageUploadDto = event.dto;

        if (event.dto.image != null) {
            // The warning dialog cannot be cancelled, so askAnalyzeImage runs only after the user
            // confirms it.
            if (!event.dto.image.checkResult && !TextUtils.isEmpty(mGetImageUploadDto.message)) {
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle(R.string.title_dialog_setting)
                        .setMessage(mGetImageUploadDto.message)
                        .setPositiveButton(getString(R.string.L0001), (dialog, which) -> {
                            askAnalyzeImage();
                        })
                        .show();
            } else {
                askAnalyzeImage();
            }
        } else {
            askAnalyzeImage();
        }
    }

    /**
     * The temporary MediaStore row created for a camera shot is deleted, and the field cleared,
     * before the receipt is added without OCR.
     */
    private void callApiAddReceipt() {
        if (picCameraUri != null) {
            PictureUtil.deleteFile(this, picCameraUri);
            picCameraUri = null;
        }
        callAadReceiptApi();
    }

    /**
     * Builds the add request from the first uploaded id, the uploaded file name and the image data
     * from the upload response. imageId and imageMime are sent empty and serviceType is fixed at
     * 10.
     */
    public void callAadReceiptApi() {
        PostReceiptRequestDto request = new PostReceiptRequestDto();
        request.serviceType = 10;
        request.imageFile = new PostReceiptRequestDto.DropzoneFileModel();
        request.imageFile.id = mGetImageUploadDto.ids.get(0);
        request.imageFile.name = uploadFileName;
        request.imageId = "";
        request.imageMime = "";
        request.image = mGetImageUploadDto.image;
        receiptUseCase.addReceipt(request);
    }

    /**
     * On success, the server message is shown and the list reloads from page 1 when the alert is
     * dismissed. On failure, the message is shown and the overlay hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddReceipt(AddReceiptEvent event) {
        if ("success".equals(event.responseDto.status)) {
            AlertUtil.showAlert(this, event.responseDto.message, (dialogInterface, i) -> {
                mRefreshLayout.setRefreshing(true);
                mCurrentPage = 1;
                mMaxPage = 1;
                getReceiptList();
            });
        } else {
            AlertUtil.showAlert(this, event.responseDto.message);
            showOrHideLoading(false);
        }
    }

    /**
     * When the upload response allows OCR, a non-cancellable dialog lets the user choose between
     * analysing the image, which leads to expenseCreate, and adding the receipt as it is. Without
     * OCR permission, the receipt is added directly.
     */
    public void askAnalyzeImage() {
        if (mGetImageUploadDto.ocrPermission) {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.title_dialog_setting)
                    .setMessage(mGetImageUploadDto.ocrMessage)
                    .setPositiveButton("はい", (dialog, which) -> {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("id", mGetImageUploadDto.ids.get(0));
                        // check is "true" only for a PDF. imageMime comes from onActivityResult.
                        params.put("check", TextUtils.equals(imageMime, "application/pdf") ? "true" : "false");
                        showOrHideLoading(true);
                        receiptUseCase.analyzeCacheImage(params);
                    })
                    .setNegativeButton("いいえ", (dialog, which) -> {
                        callApiAddReceipt();
                    }).show();
        } else {
            callApiAddReceipt();
        }
    }

    // Add Receipt + OCR
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnalyzeImage(AnalyzeCacheImageEvent event) {
        // Every response that carries an OCR status, or failing that a top-level status, goes to
        // expenseCreate whether or not it succeeded. expenseCreate itself copies the OCR fields
        // only on success. A response with neither status does nothing.
        if (event.mResponseDto != null) {
            if (event.mResponseDto.ocrResult != null && event.mResponseDto.ocrResult.status != null) {
                if ("success".equals(event.mResponseDto.ocrResult.status)) {
                    expenseCreate(event.mResponseDto);
                } else {
                    expenseCreate(event.mResponseDto);
                }

            } else if (event.mResponseDto.status != null) {
                if ("success".equals(event.mResponseDto.status)) {
                    expenseCreate(event.mResponseDto);
                } else {
                    expenseCreate(event.mResponseDto);
                }
            }
        }
    }

    /**
     * Opens the expense-add screen in add mode for the just-uploaded image, passing its id, name,
     * MIME type, local path and Uris.
     */
    public void expenseCreate(AnalyzeImageResponseDto dto) {
        // A DataConnectItem with useType 1 is passed as the home list item to gotoExpenseAdd.
        GetHomeListResponseDto.HomeListItem home = new GetDataConnectListResponseDto.DataConnectItem();
        home.useType = 1;
        Bundle bundle = new Bundle();
        bundle.putString("imageId", mGetImageUploadDto.ids.get(0));
        bundle.putString("imageFileName", uploadFileName);
        bundle.putString("imageMime", imageMime);
        bundle.putSerializable("imageItem",mGetImageUploadDto.image);
        bundle.putString("filePath", filePath);
        bundle.putParcelable("picUri", picUri);
        bundle.putParcelable("picCameraUri", picCameraUri);
        bundle.putString("entryDate", entryDate);
        // The date, subject and amount fields are filled only from a successful OCR result.
        // Otherwise the expense screen opens without them.
        if (dto.ocrResult != null && "success".equals(dto.ocrResult.status)) {
            bundle.putString("paymentDate", dto.ocrResult.paymentDate);
            bundle.putString("subject", dto.ocrResult.subject);
            bundle.putDouble("amount", dto.ocrResult.amount);
            bundle.putDouble("tax10PaymentAmount", dto.ocrResult.tax10PaymentAmount);
            bundle.putDouble("taxRelief8PaymentAmount", dto.ocrResult.taxRelief8PaymentAmount);
            bundle.putDouble("nonTaxablePaymentAmount", dto.ocrResult.nonTaxablePaymentAmount);
            bundle.putDouble("tax8PaymentAmount", dto.ocrResult.tax8PaymentAmount);
            bundle.putDouble("unTaxablePaymentAmount", dto.ocrResult.unTaxablePaymentAmount);
        }
        gotoExpenseAdd(Enums.ExpenseMode.expenseModeAdd,0,"normal", bundle, ADD_RECEIPT, home);
    }

    /**
     * A file Uri gives the last segment of its path. A content Uri gives the provider's display
     * name, read from the first row. Any other scheme, or an empty query, returns null.
     */
    private String getFileNameOnlyFromUri(Uri uri) {
        String result = null;
        String scheme = uri.getScheme();
        switch (scheme) {
            case "file":
                result = new File(uri.getPath()).getName();
                break;
            case "content":
                String[] projection = { DocumentsContract.Document.COLUMN_DISPLAY_NAME };
                Cursor cursor = getApplicationContext().getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst())
                        result = cursor.getString(cursor.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DISPLAY_NAME));
                    cursor.close();
                }
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Creates an empty JPEG row in external MediaStore images and asks the camera to write into
     * it. The row's Uri is returned so onActivityResult can find the photo. It returns null after
     * an alert when the device has no camera or no app handles the capture intent.
     */
    private Uri startCamera(int requestCode) {
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            AlertUtil.showAlert(this, getString(R.string.E118));
        } else if (intentCamera.resolveActivity(getPackageManager()) != null) {
            // The title is the current time in milliseconds followed by ".jpg", for example
            // 1700000000000.jpg.
            String timeStamp = System.currentTimeMillis() + ".jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, timeStamp);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri picCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, picCameraUri);
            startActivityForResult(intentCamera, requestCode);
            return picCameraUri;
        } else {
            AlertUtil.showAlert(this, getString(R.string.E119));
        }
        return null;
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it requests it with
     * REQ_CODE_PERMISSION_STORAGE and returns false. Both rationale branches make the same
     * request.
     */
    private boolean checkStoragePermisson() {
        boolean result = true;
        if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            result = true;
        } else {
            result = false;
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQ_CODE_PERMISSION_STORAGE);
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQ_CODE_PERMISSION_STORAGE);
            }
        }
        return result;
    }

    /**
     * After a successful delete response, this removes the items collected in mListSelected by the
     * delete dialog, reports their count in a snackbar, and returns to normal mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeletedExpense(final ChangeExpenseEvent event) {
        if (event.responseDto.status.equals("success")) {
            Snackbar.make(root, getString(R.string.title_expense_deleted, mListSelected.size()), Snackbar.LENGTH_LONG).show();
            receiptListAdapter.getListData().removeAll(mListSelected);
            receiptListAdapter.notifyDataSetChanged();
            mListSelected.clear();
            mode = 0;
            modeChange();
        }
    }

    /**
     * Fetches the page numbered mCurrentPage for the current tab off the main thread and delivers
     * it to onGetReceiptListEvent on the main thread.
     */
    private void getReceiptList() {

        // Past the last known page, there is nothing to request and only the overlay is hidden.
        if (mCurrentPage > mMaxPage) {
            showOrHideLoading(false);
            return;
        }

        // Disposes any request still in flight, so its result can no longer reach the list once a
        // newer request starts.
        mCompositeDisposable.clear();
        showOrHideLoading(true);

        Single<GetReceiptListEvent> single = Single.fromCallable(() -> {
            ApiClient client = new ApiClient();
            HashMap<String, String> params = new HashMap<>();
            // The page number is read and advanced inside the callable. The observer's onError,
            // and onSuccess when the dto is null, step it back so the same page is asked for next
            // time.
            params.put("pageNo", String.valueOf(mCurrentPage++));
            params.put("pageSize", String.valueOf(GlobalConstants.PAGE_SIZE));
            // Tab 2 lists "treated" receipts. Tab 1, and any other value, lists "untreated" ones.
            if (tabNo == 2) {
                params.put("searchType", "treated");
            } else {
                params.put("searchType", "untreated");
            }

            HttpResponse result = client.getWithToken("https://api.expense-app.example//api/v5/receipt/get", params);
            GetReceiptListResponseDto dto = ApiClient.convertFromJson(result.json, GetReceiptListResponseDto.class);
            return new GetReceiptListEvent(dto);
        });

        // The HTTP call runs on the io scheduler, and the observer runs on the main thread so it
        // can touch the views.
        DisposableSingleObserver<GetReceiptListEvent> observer = single.subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GetReceiptListEvent>() {
                    @Override
                    public void onSuccess(@NonNull GetReceiptListEvent event) {
                        // The result is handled directly on the main thread, not posted through
                        // EventBus. A failed request gives no dto, and its page is given back.
                        if (event.responseDto == null) {
                            mCurrentPage--;
                        }
                        onGetReceiptListEvent(event);
                        showOrHideLoading(false);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // The page taken by the failed request is given back so it is asked for
                        // again.
                        mCurrentPage--;
                        mRefreshLayout.setRefreshing(false);
                        showOrHideLoading(false);
                    }
                });

        // Kept in the composite so the next getReceiptList call or onDestroy can dispose it.
        mCompositeDisposable.add(observer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing pending requests here keeps a late response from updating views of a destroyed
        // activity.
        mCompositeDisposable.clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If any permission is denied, BaseActivity shows its alert and nothing starts. Otherwise
        // the camera or the picker that asked for these permissions is started.
        if (Arrays.stream(grantResults).anyMatch(x -> x == PackageManager.PERMISSION_DENIED)) {
            super.showInsufficientPermissionsAlertDialog(requestCode, permissions, grantResults);
            return;
        }
        switch (requestCode) {
            case GlobalConstants.REQ_CODE_PERMISSIONS_FOR_CAMERA:
                picCameraUri = startCamera(REQ_CODE_CAMERA);
                break;
            case GlobalConstants.REQ_CODE_PERMISSIONS_FOR_READ_MEDIA:
                startGallary();
                break;
        }
    }

    @Override
    int getLayoutResId() {
        return R.layout.activity_receipt_list;
    }

}
