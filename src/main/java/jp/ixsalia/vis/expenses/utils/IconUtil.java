/*
 * Maps numeric icon types and category ids to drawable resource ids, each in three visual states
 * picked by separate methods: a plain drawable, a _gray variant and a _hover variant. Types 0 to 9
 * collapse onto six icon families, and the methods ending in 2 ignore their argument and return
 * the document icon for their state. Category ids 0 to 11 each get their own icon, with
 * icon_sonota variants for any other id. changeMenuIcon is the one method with a side effect,
 * swapping the toolbar's navigation icon based on NotificationCountsUtils.
 */
package jp.ixsalia.vis.expenses.utils;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import jp.ixsalia.vis.expenses.R;

public class IconUtil {

    /**
     * Several type codes share a drawable: 2 and 6, then 4, 7 and 9, then 5 and 8; type 1 and any
     * value outside 0..9, negatives included, give icon_sonota_big.
     */
    public static int getDefaultIconType(int iIconType) {
        int iDefaultIcon;
        switch (iIconType) {
            case 0:
                iDefaultIcon = R.drawable.icon_document;
                break;
            case 1:
                iDefaultIcon = R.drawable.icon_sonota_big;
                break;
            // Types 2 and 6 share one icon.
            case 2:
            case 6:
                iDefaultIcon = R.drawable.icon_keihi;
                break;
            case 3:
                iDefaultIcon = R.drawable.icon_koutsuhi;
                break;
            case 4:
            // Types 4, 7 and 9 share one icon.
            case 7:
            case 9:
                iDefaultIcon = R.drawable.icon_shuchouhi;
                break;
            // Types 5 and 8 share one icon.
            case 5:
            case 8:
                iDefaultIcon = R.drawable.icon_kosaihi;
                break;
            default:
                iDefaultIcon = R.drawable.icon_sonota_big;
                break;
        }
        return iDefaultIcon;
    }

    /**
     * Same grouping of type codes as getDefaultIconType with _gray drawables; the three type
     * methods must keep matching case lists so one type looks the same in every state.
     */
    public static int getProcessedIconType(int iIconType) {
        int iDefaultIcon;
        switch (iIconType) {
            case 0:
                iDefaultIcon = R.drawable.icon_document_gray;
                break;
            case 1:
                iDefaultIcon = R.drawable.icon_sonota_big_gray;
                break;
            case 2:
            case 6:
                iDefaultIcon = R.drawable.icon_keihi_gray;
                break;
            case 3:
                iDefaultIcon = R.drawable.icon_koutsuhi_gray;
                break;
            case 4:
            case 7:
            case 9:
                iDefaultIcon = R.drawable.icon_shuchouhi_gray;
                break;
            case 5:
            case 8:
                iDefaultIcon = R.drawable.icon_kosaihi_gray;
                break;
            default:
                iDefaultIcon = R.drawable.icon_sonota_big_gray;
                break;
        }
        return iDefaultIcon;
    }

    /**
     * Same grouping again with _hover drawables, so a type maps consistently across the plain,
     * gray and hover states.
     */
    public static int getCheckedIconType(int iIconType) {
        int iDefaultIcon;
        switch (iIconType) {
            case 0:
                iDefaultIcon = R.drawable.icon_document_hover;
                break;
            case 1:
                iDefaultIcon = R.drawable.icon_sonota_big_hover;
                break;
            case 2:
            case 6:
                iDefaultIcon = R.drawable.icon_keihi_hover;
                break;
            case 3:
                iDefaultIcon = R.drawable.icon_koutsuhi_hover;
                break;
            case 4:
            case 7:
            case 9:
                iDefaultIcon = R.drawable.icon_shuchouhi_hover;
                break;
            case 5:
            case 8:
                iDefaultIcon = R.drawable.icon_kosaihi_hover;
                break;
            default:
                iDefaultIcon = R.drawable.icon_sonota_big_hover;
                break;
        }
        return iDefaultIcon;
    }

    /**
     * Every case and the default return icon_document, so any int, including out-of-range values,
     * yields the same drawable.
     */
    public static int getDefaultIconType2(int iIconType) {
        int iDefaultIcon;
        switch (iIconType) {
            case 0:
                iDefaultIcon = R.drawable.icon_document;
                break;
            case 1:
                iDefaultIcon = R.drawable.icon_document;
                break;
            case 2:
                iDefaultIcon = R.drawable.icon_document;
                break;
            case 3:
                iDefaultIcon = R.drawable.icon_document;
                break;
            case 4:
                iDefaultIcon = R.drawable.icon_document;
                break;
            case 5:
                iDefaultIcon = R.drawable.icon_document;
                break;
            default:
                iDefaultIcon = R.drawable.icon_document;
                break;
        }
        return iDefaultIcon;
    }

    /**
     * Gray counterpart of getDefaultIconType2: every input returns icon_document_gray.
     */
    public static int getProcessedIconType2(int iIconType) {
        int iDefaultIcon;
        switch (iIconType) {
            case 0:
                iDefaultIcon = R.drawable.icon_document_gray;
                break;
            case 1:
                iDefaultIcon = R.drawable.icon_document_gray;
                break;
            case 2:
                iDefaultIcon = R.drawable.icon_document_gray;
                break;
            case 3:
                iDefaultIcon = R.drawable.icon_document_gray;
                break;
            case 4:
                iDefaultIcon = R.drawable.icon_document_gray;
                break;
            case 5:
                iDefaultIcon = R.drawable.icon_document_gray;
                break;
            default:
                iDefaultIcon = R.drawable.icon_document_gray;
                break;
        }
        return iDefaultIcon;
    }

    /**
     * Hover counterpart of getDefaultIconType2: every input returns icon_document_hover.
     */
    public static int getCheckedIconType2(int iIconType) {
        int iDefaultIcon;
        switch (iIconType) {
            case 0:
                iDefaultIcon = R.drawable.icon_document_hover;
                break;
            case 1:
                iDefaultIcon = R.drawable.icon_document_hover;
                break;
            case 2:
                iDefaultIcon = R.drawable.icon_document_hover;
                break;
            case 3:
                iDefaultIcon = R.drawable.icon_document_hover;
                break;
            case 4:
                iDefaultIcon = R.drawable.icon_document_hover;
                break;
            case 5:
                iDefaultIcon = R.drawable.icon_document_hover;
                break;
            default:
                iDefaultIcon = R.drawable.icon_document_hover;
                break;
        }
        return iDefaultIcon;
    }

    /**
     * Chooses the navigation_icon_with_mark drawable while NotificationCountsUtils reports
     * unchecked push notifications, otherwise the plain one; it checks on each call, so it must
     * run again whenever that state may have changed.
     */
    public static void changeMenuIcon(Context context, Toolbar toolbar) {
        if (NotificationCountsUtils.isUncheckedPushNotifications(context)) {
            toolbar.setNavigationIcon(R.drawable.navigation_icon_with_mark);
        } else {
            toolbar.setNavigationIcon(R.drawable.navigation_icon);
        }
    }

    /**
     * Category ids 0 to 11 map one to one onto distinct drawables; any other id, including
     * negatives, gets icon_sonota, which is a different drawable from the icon_sonota_cate used
     * for id 6.
     */
    public static int getDefaultCategoryIconType(int iCategoryId) {

        int iDefaultIcon;
        switch (iCategoryId) {
            case 0:
                iDefaultIcon = R.drawable.icon_shukuhaku;
                break;
            case 1:
                iDefaultIcon = R.drawable.icon_settai;
                break;
            case 2:
                iDefaultIcon = R.drawable.icon_gasorin;
                break;
            case 3:
                iDefaultIcon = R.drawable.icon_gohan;
                break;
            case 4:
                iDefaultIcon = R.drawable.icon_chusha;
                break;
            case 5:
                iDefaultIcon = R.drawable.icon_bihin;
                break;
            case 6:
                iDefaultIcon = R.drawable.icon_sonota_cate;
                break;
            case 7:
                iDefaultIcon = R.drawable.icon_tushin;
                break;
            case 8:
                iDefaultIcon = R.drawable.icon_shomouhin;
                break;
            case 9:
                iDefaultIcon = R.drawable.icon_koutuu;
                break;
            case 10:
                iDefaultIcon = R.drawable.icon_bungu;
                break;
            case 11:
                iDefaultIcon = R.drawable.icon_keicho;
                break;
            default:
                iDefaultIcon = R.drawable.icon_sonota;
                break;
        }
        return iDefaultIcon;
    }

    /**
     * Gray counterpart of getDefaultCategoryIconType with the same id order; unknown ids get
     * icon_sonota_gray.
     */
    public static int getProcessedCategoryIconType(int iCategoryId) {

        int iDefaultIcon;
        switch (iCategoryId) {
            case 0:
                iDefaultIcon = R.drawable.icon_shukuhaku_gray;
                break;
            case 1:
                iDefaultIcon = R.drawable.icon_settai_gray;
                break;
            case 2:
                iDefaultIcon = R.drawable.icon_gasorin_gray;
                break;
            case 3:
                iDefaultIcon = R.drawable.icon_gohan_gray;
                break;
            case 4:
                iDefaultIcon = R.drawable.icon_chusha_gray;
                break;
            case 5:
                iDefaultIcon = R.drawable.icon_bihin_gray;
                break;
            case 6:
                iDefaultIcon = R.drawable.icon_sonota_cate_gray;
                break;
            case 7:
                iDefaultIcon = R.drawable.icon_tushin_gray;
                break;
            case 8:
                iDefaultIcon = R.drawable.icon_shomouhin_gray;
                break;
            case 9:
                iDefaultIcon = R.drawable.icon_koutuu_gray;
                break;
            case 10:
                iDefaultIcon = R.drawable.icon_bungu_gray;
                break;
            case 11:
                iDefaultIcon = R.drawable.icon_keicho_gray;
                break;
            default:
                iDefaultIcon = R.drawable.icon_sonota_gray;
                break;
        }
        return iDefaultIcon;
    }

    /**
     * Hover counterpart of getDefaultCategoryIconType with the same id order; unknown ids get
     * icon_sonota_hover.
     */
    public static int getCheckedCategoryIconType(int iCategoryId) {
        int iDefaultIcon;
        switch (iCategoryId) {
            case 0:
                iDefaultIcon = R.drawable.icon_shukuhaku_hover;
                break;
            case 1:
                iDefaultIcon = R.drawable.icon_settai_hover;
                break;
            case 2:
                iDefaultIcon = R.drawable.icon_gasorin_hover;
                break;
            case 3:
                iDefaultIcon = R.drawable.icon_gohan_hover;
                break;
            case 4:
                iDefaultIcon = R.drawable.icon_chusha_hover;
                break;
            case 5:
                iDefaultIcon = R.drawable.icon_bihin_hover;
                break;
            case 6:
                iDefaultIcon = R.drawable.icon_sonota_cate_hover;
                break;
            case 7:
                iDefaultIcon = R.drawable.icon_tushin_hover;
                break;
            case 8:
                iDefaultIcon = R.drawable.icon_shomouhin_hover;
                break;
            case 9:
                iDefaultIcon = R.drawable.icon_koutuu_hover;
                break;
            case 10:
                iDefaultIcon = R.drawable.icon_bungu_hover;
                break;
            case 11:
                iDefaultIcon = R.drawable.icon_keicho_hover;
                break;
            default:
                iDefaultIcon = R.drawable.icon_sonota_hover;
                break;
        }
        return iDefaultIcon;
    }
}
