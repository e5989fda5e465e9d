/*
 * Shows a two-button confirmation dialog whose title and message come from the base class init and
 * whose buttons are fixed Japanese yes and no labels. Call init before the dialog is created so
 * the title, message and both listeners are in place.
 */
package jp.ixsalia.vis.expenses.views.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

public class YesNoDialogFragment extends BaseDialogFragment {
    /**
     * The labels are fixed here; this class offers no way to change them.
     */
    private String yesText = "はい";
    private String noText = "いいえ";

    private DialogInterface.OnClickListener yesOnClickListener = null;
    private DialogInterface.OnClickListener noOnClickListener = null;

    public void init(String title, String message, DialogInterface.OnClickListener yesOnClickListener, DialogInterface.OnClickListener noOnClickListener) {
        super.init(title, message);
        this.yesOnClickListener = yesOnClickListener;
        this.noOnClickListener = noOnClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(this.title);
        alert.setMessage(this.message);
        // A null listener still leaves a button that just closes the dialog.
        alert.setPositiveButton(this.yesText, yesOnClickListener);
        alert.setNegativeButton(this.noText, noOnClickListener);
        return alert.create();
    }

}
