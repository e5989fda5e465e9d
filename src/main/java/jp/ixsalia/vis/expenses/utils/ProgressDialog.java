package jp.ixsalia.vis.expenses.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * 通信中に表示するプログレスダイアログ
 * One instance is shown and cancelled repeatedly; both calls are safe after the state is saved.
 */
public class ProgressDialog extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    /**
     * Kept up to date by the callers, which use it to avoid showing the dialog twice.
     */
    public boolean isShowing = false;

    /**
     * True from showImmediately until cancel or until the user cancels the dialog.
     */
    private boolean mShown = false;

    public static ProgressDialog newInstance(String message) {
        ProgressDialog dialog = new ProgressDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.ProgressDialog dialog = new android.app.ProgressDialog(requireActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(requireArguments().getString(ARG_MESSAGE));
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        mShown = false;
    }

    /**
     * 表示する (does nothing when already shown)
     */
    public void showImmediately(FragmentManager manager, String tag) {
        if (mShown) {
            return;
        }
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        mShown = true;
    }

    /**
     * 閉じる (does nothing when not shown)
     */
    public void cancel() {
        if (mShown) {
            dismissAllowingStateLoss();
            mShown = false;
        }
    }
}
