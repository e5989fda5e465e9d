/*
 * Shows one receipt bitmap, with a delete button that is hidden when mode is 2 or the host is
 * ReceiptDetailActivity. The bitmap must be set with setReceiptBitmap before onCreateView runs,
 * because the image view reads it only at creation. onTouchBackButton pops the fragment back
 * stack.
 */
package jp.ixsalia.vis.expenses.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.events.GetExpenseListEvent;
import jp.ixsalia.vis.expenses.views.activities.ReceiptDetailActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReceiptImageViewFragment extends Fragment

{

    /**
     * A null bitmap leaves the image view empty.
     */
    public Bitmap receiptBitmap  = null;
    public ConstraintLayout layout = null;
    public int mode = 1; // 2 hides the delete button

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        ConstraintLayout vg = (ConstraintLayout) inflater.inflate(R.layout.fragment_receipt_imageview, container, false);
        // Keeps the inflated root in the public field so it can be reached after creation.
        layout = vg;
        ImageView imgview = (ImageView) vg.getViewById(R.id.fragment_receipt_imageview_imgview);
        imgview.setImageBitmap(receiptBitmap);

        ImageView btn_delete = (ImageView) vg.findViewById(R.id.btn_delete);

        // Either of the two checks is enough to hide the delete button.
        if (mode == 2)
            btn_delete.setVisibility(View.GONE);


        Activity activity = getActivity();
        if (activity != null && activity instanceof ReceiptDetailActivity)
            btn_delete.setVisibility(View.GONE);

        return vg;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Calls made after onCreateView do not update the image already shown.
     */
    public void setReceiptBitmap(Bitmap _receiptBitmap) {
        receiptBitmap = _receiptBitmap;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateExpenseEvent(GetExpenseListEvent responseDtoEvent) {
        GetExpenseListResponseDto responseDto = responseDtoEvent.responseDto;
    }

    private void initViews(View view) {

    }

    public void onTouchBackButton(View v)
    {
        // Pops the top entry of the fragment manager's back stack.
        FragmentManager manager = getFragmentManager();
        manager.popBackStack();
    }

    public void onTouchDeleteReceiptButton(View v)
    {

    }

}
