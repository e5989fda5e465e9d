/*
 * Shows the app's modal dialogs and pickers: message alerts with one or two buttons, date,
 * month-year and time pickers, an update prompt and an error view. Each static method builds its
 * dialog and shows it at once. The user's choice is reported only through the listener passed in,
 * or by writing the picked value into a TextView. Picker methods read their initial value from
 * that TextView using CmnUtil parsing and format the chosen value back with CmnUtil, so the
 * written text must be something CmnUtil can parse again. Methods that look views up by id cast
 * the Context to Activity and therefore need an Activity context.
 */
package jp.ixsalia.vis.expenses.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.views.fragments.MonthYearPickerDialog;

public class AlertUtil {
    /**
     * OKアラートを出す
     *
     * @param msg
     */
    public static void showOkAlert(Context context, CharSequence msg) {
        // The dialog is not cancelable, so back presses and outside taps do not close it. The OK
        // button with its empty listener is the only way out, because AlertDialog dismisses itself
        // after a button click.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton(context.getString(R.string.success_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    /**
     * アラートを出す
     * 普通のアラートを出す
     *
     * @param msg
     */
    public static void showAlert(Context context, CharSequence msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(msg);
        // Same as showOkAlert, except that the button text comes from R.string.L0001 instead of
        // the OK string.
        builder.setPositiveButton(context.getString(R.string.L0001), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    /**
     * システム系のアラートを出す
     *
     * @param msg
     * @param listener
     */
    public static void showAlert(Context context, CharSequence msg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(msg);
        // The caller's listener runs when the button is pressed, and the button closes the dialog
        // in either case.
        builder.setPositiveButton(context.getString(R.string.L0001), listener);
        builder.show();
    }

    public static void showAlert(Context context, CharSequence msg, DialogInterface.OnClickListener listenerOk, DialogInterface.OnClickListener listenerCancell) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton(context.getString(R.string.L0001), listenerOk);
        // Both buttons close the non-cancelable dialog, and the caller tells the choices apart
        // only by which listener fires.
        builder.setNegativeButton(context.getString(R.string.L0002), listenerCancell);
        builder.show();
    }


    public static void showAlert(Context context, CharSequence title, CharSequence msg, DialogInterface.OnClickListener listenerOk, DialogInterface.OnClickListener listenerCancell) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Identical to the four-argument overload apart from the title.
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton(context.getString(R.string.L0001), listenerOk);
        builder.setNegativeButton(context.getString(R.string.L0002), listenerCancell);
        builder.show();
    }

    /**
     * Dateを設定する
     *
     * @param context
     * @param listener
     * @param currentDate
     */
    public static void showDatePicker(Context context, DatePickerDialog.OnDateSetListener listener, String currentDate) {
        // parseDateString must return year, month and day at indexes 0 to 2. The month goes to
        // DatePickerDialog unchanged, and DatePickerDialog counts months from 0, so CmnUtil must
        // return it in that zero-based form.
        int[] date = CmnUtil.parseDateString(currentDate);
        int year = date[0];
        int month = date[1];
        int day = date[2];

        DatePickerDialog dialog = new DatePickerDialog(context, listener,
                year, month, day);
        dialog.show();
    }


    /**
     * 領収書一覧専用
     *
     * @param manager
     * @param context
     * @param viewId
     */
    public static void showReceiptListDatePicker(FragmentManager manager, final Context context,  final int viewId) {
        // The context is cast to Activity to find the field, so a non-Activity context fails here
        // with a ClassCastException.
        TextView txView = ((Activity) context).findViewById(viewId);
        int[] date = CmnUtil.parseDateString(txView.getText().toString());
        final int year = date[0];
        final int month = date[1];

        MonthYearPickerDialog pd = new MonthYearPickerDialog();
        // When a month is picked, the view is looked up again by viewId. It then receives the text
        // that getDateYearMonthString builds from the picked year, month and day.
        pd.setListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int sel_year, int monthOfYear, int dayOfMonth) {
                String date = CmnUtil.getDateYearMonthString(sel_year, monthOfYear, dayOfMonth);
                TextView tv = ((Activity) context).findViewById(viewId);
                tv.setText(date);
            }
        });

        // The tag lets the FragmentManager identify the dialog fragment.
        pd.show(manager, "MonthYearPickerDialog");
    }


    /**
     * Overload for callers that handle the picked value themselves; no initial value is read from
     * any view.
     */
    public static void showReceiptListDatePicker(FragmentManager manager, DatePickerDialog.OnDateSetListener listener) {
        MonthYearPickerDialog pd = new MonthYearPickerDialog();
        pd.setListener(listener);

        pd.show(manager, "MonthYearPickerDialog");
    }

    /**
     * 時間を設定する
     *
     * @param context
     * @param viewId
     */
    public static void showTimePicker(final Context context, final int viewId) {
        TextView txView = ((Activity) context).findViewById(viewId);
        int[] time = CmnUtil.parseTimeString(txView.getText().toString());
        int hour = time[0];
        int minute = time[1];

        // The last argument true selects 24-hour mode. The chosen time is formatted by
        // getTimeString and written back into the view found by viewId.
        TimePickerDialog timePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String time = CmnUtil.getTimeString(hourOfDay, minute);
                TextView tv = ((Activity) context).findViewById(viewId);
                tv.setText(time);
            }
        }, hour, minute, true); // 24時間表示
        timePicker.show();
    }


    /**
     * Timeを設定する
     *
     * @param context
     * @param viewId
     */
    public static void showTimePickerWithClear(final Context context, final int viewId) {
        TextView txView = ((Activity) context).findViewById(viewId);
        int[] time = CmnUtil.parseTimeString(txView.getText().toString());
        int hour = time[0];
        int minute = time[1];

        TimePickerDialog timePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String time = CmnUtil.getTimeString(hourOfDay, minute);
                TextView tv = ((Activity) context).findViewById(viewId);
                tv.setText(time);
            }
        }, hour, minute, true); // 24時間表示
        // The neutral button, labelled from R.string.L0004, empties the field, so the user can
        // remove a time instead of only changing it.
        timePicker.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.L0004), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TextView tv = ((Activity) context).findViewById(viewId);
                tv.setText("");
            }
        });
        timePicker.show();

    }

    /**
     * Dateを設定する
     *
     * @param context
     * @param txView
     */
    public static void showDatePicker(Context context, final TextView txView) {
        String currentDate = txView.getText().toString();
        int[] date = CmnUtil.parseDateString(currentDate);
        int year = date[0];
        int month = date[1];
        int day = date[2];

        // Unlike the listener-based overload, the picked date is written straight into txView
        // using getDateString, which receives the day as well.
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int sel_year, int monthOfYear, int dayOfMonth) {
                String date = CmnUtil.getDateString(sel_year, monthOfYear, dayOfMonth);
                txView.setText(date);
            }
        }, year, month, day);
        dialog.show();
    }

    /**
     * アップデート確認ダイアログ
     * @param context
     */
    public static void showAlertCheckUpdate(final Context context) {
        // Uses the framework AlertDialog with ExpenseDialogStyle and a custom layout. The dialog
        // is not cancelable and nothing in this method closes it.
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(context, R.style.ExpenseDialogStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.update_version_content, null);
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.create().show();

        // The click listener is attached after show(). This works because the inflated view object
        // is the one being displayed, so lookups on it still find the button.
        TextView btn_update = view.findViewById(R.id.button_update);
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the store details page for this app's own package name through an
                // ACTION_VIEW intent.
                intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                context.startActivity(intent);
            }
        });

    }

    /**
     * 申請回し設定待ちエラーダイアログ
     * @param context
     */
    public static void showErrDialog(final Context context) {
        // This builder never calls setCancelable(false), so unlike the other alerts this one
        // closes on a back press or an outside tap. It has no buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View view = LayoutInflater.from(context).inflate(R.layout.approve_rote_content, null, false);
        builder.setView(view);
        builder.show();
    }
}
