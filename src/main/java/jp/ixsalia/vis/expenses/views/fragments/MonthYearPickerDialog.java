/*
 * Builds a dialog of two NumberPickers, one for the year and one for the month, both seeded from
 * the current calendar. When OK is tapped it reports the chosen pair through the DatePickerDialog
 * listener; Cancel only dismisses. setListener has to be called before the dialog is shown.
 */
package jp.ixsalia.vis.expenses.views.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

/**
 * Picks a year and a month, starting at the current month. On OK the listener gets the year, the
 * zero-based month (as DatePickerDialog gives it) and day 1.
 */
public class MonthYearPickerDialog extends DialogFragment {
    /**
     * Null until setListener is called; in that case OK only closes the dialog.
     */
    private DatePickerDialog.OnDateSetListener listener;

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);

        final NumberPicker yearPicker = new NumberPicker(getActivity());
        // The range covers 21 years centred on the current year: in year Y the picker runs from
        // Y-10 to Y+10.
        yearPicker.setMinValue(year - 10);
        yearPicker.setMaxValue(year + 10);
        yearPicker.setValue(year);

        final NumberPicker monthPicker = new NumberPicker(getActivity());
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar.MONTH is zero-based, so the picker adds 1 to show 1 to 12 and the OK handler
        // subtracts it again.
        monthPicker.setValue(cal.get(Calendar.MONTH) + 1);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(yearPicker);
        layout.addView(monthPicker);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            if (listener != null) {
                // The DatePicker argument is null, so listeners must not use it, and the day is
                // always 1. For example, picking month 3 passes 2.
                listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue() - 1, 1);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
