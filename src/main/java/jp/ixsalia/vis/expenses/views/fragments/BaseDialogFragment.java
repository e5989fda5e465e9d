package jp.ixsalia.vis.expenses.views.fragments;

import android.app.DialogFragment;

/**
 * Base of the dialogs shown with the platform FragmentManager (getFragmentManager()). It holds the
 * title and message that the subclass puts into its dialog.
 */
public class BaseDialogFragment extends DialogFragment {
    protected String title;
    protected String message;

    public void init(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
