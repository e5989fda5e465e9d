/*
 * Holds app-wide settings shared by other classes: a logging switch, fixed dates, an upload size
 * cap, paging and timeout values, MIME type lists, and runtime-permission request codes that
 * permissionCode translates into Android permission names.
 */
package jp.ixsalia.vis.expenses.constants;

import android.Manifest;
import android.os.Build;

public class GlobalConstants {
    public static final boolean DEBUG_LOG = false;
    public static final String SYSTEM_ID = "VIS_EXPENSES";
    /**
     * Dates are zero-padded yyyy/MM/dd text, so two strings in this form compare by compareTo in
     * date order.
     */
    public static final String DATE_OF_CONSUMPTION_TAX_8_TO_10 = "2019/10/01";
    public static final String DATE_OF_INVOICE = "2023/10/01";
    public static final String GOOGLE_PLAY_URI = "https://play.google.com/store/apps/details?id=jp.ixsalia.vis.expenses";
    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes.
     */
    public final static int ATTACHABLE_MAX_FILE_SIZE = 1024*1024*5;

    /** API接続時のタイムアウト値*/
    public static final int TIMEOUT_SEC = 60;
    /** 画像解像度 */
    public static final float BITMAP_RESIZE_MAX_WIDTH = 640f;
    /** 1ページあたりの最大表示件数 */
    public static final int PAGE_SIZE = 20;

    //内部ストレージもしくはDownload ユーザーのMIMEタイプ
    public static final String mineTypeImage = "image/*";
    public static final String mimeTypeDoc = "application/msword";
    public static final String mimeTypeXls = "application/vnd.ms-excel";
    public static final String mimeTypePpt = "application/vnd.ms-powerpoint";
    public static final String mimeTypeDocx = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public static final String mimeTypeXlsx = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public static final String mimeTypePptx = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    public static final String mimeTypePdf = "application/pdf";
    public static final String mimeTypeTxt = "text/plain";

    public static final String[] mimeTypeImages = {"image/*"};
    public static final String[] mimeTypeImagesAndPdf = {"image/*", "application/pdf"};
    /**
     * Built from the single MIME constants above, so editing one of them also changes this list;
     * the order is image wildcard, Word, Excel, PowerPoint, PDF, then text.
     */
    public static final String[] mimeTypeImagesAndDocuments = {mineTypeImage, mimeTypeDoc, mimeTypeDocx, mimeTypeXls, mimeTypeXlsx, mimeTypePpt, mimeTypePptx, mimeTypePdf, mimeTypeTxt};

    /**
     * The three request codes must stay distinct, since permissionCode switches on them.
     */
    public static final int REQ_CODE_PERMISSIONS_FOR_CAMERA = 881;
    public static final int REQ_CODE_PERMISSIONS_FOR_READ_MEDIA = 882;
    public static final int REQ_CODE_PERMISSIONS_FOR_DOWNLOAD = 883;

    /**
     * Maps a request code to the Manifest permission it asks for. For 882 it returns
     * READ_MEDIA_IMAGES on API 33 (TIRAMISU) and above, and READ_EXTERNAL_STORAGE below. Any
     * unknown code yields null, which callers must check.
     */
    public static String permissionCode(int reqCode) {
        switch (reqCode) {
            case REQ_CODE_PERMISSIONS_FOR_CAMERA:
                return Manifest.permission.CAMERA;
            case REQ_CODE_PERMISSIONS_FOR_READ_MEDIA: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    return Manifest.permission.READ_MEDIA_IMAGES;
                return Manifest.permission.READ_EXTERNAL_STORAGE;
            }
            case REQ_CODE_PERMISSIONS_FOR_DOWNLOAD:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            default:
                return null;
        }
    }
}
