/*
 * Keeps one shared Toast and reuses it, so repeated calls with the same duration replace the text
 * instead of queuing new toasts.
 */
package jp.ixsalia.vis.expenses.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast を1個だけ出すようにするutil
 */
public class ToastUtil {
    private static Toast toast;

    public static void showToast(Context context, CharSequence text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
            toast.show();
        } else {
            // A different duration creates a new Toast that takes the field's place; the earlier
            // one is not cancelled.
            if (toast.getDuration() != duration) {
                toast = Toast.makeText(context, text, duration);
                toast.show();
            } else {
                toast.setText(text);
                toast.show();
            }
        }
    }

    public static void showToast(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }
}
