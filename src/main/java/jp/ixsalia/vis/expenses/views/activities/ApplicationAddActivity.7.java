package jp.ixsalia.vis.expenses.views.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.GetApplicationResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.utils.CmnUtil;
import jp.ixsalia.vis.expenses.views.fragments.BaseFragment;

/**
 * 申請登録画面
 */
public class ApplicationAddActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnFragmentInteractionListener {

    @Override
    public void showDatePicker(Context context, final TextView txView) {

        int[] selectedDate = CmnUtil.parseDateString(txView.getText().toString());
        int sy = selectedDate[0];
        int sm = selectedDate[1];
        int sd = selectedDate[2];

        DatePickerDialog dialog = new DatePickerDialog(context, android.R.style.Theme_Material_Light_Dialog_Alert, (view, year, month, day) -> {

            String selDate = CmnUtil.getDateString(year, month, day);
            if(txView.getTag() != null) {
                if (txView.getTag() instanceof GetApplicationResponseDto.FormField) {
                    // Kind 18 is a date-and-time item. Its date is only held in DateTime here; the
                    // body value is written once the time is also picked.
                    if(((GetApplicationResponseDto.FormField) txView.getTag()).kind != 18) {
                        ((GetApplicationResponseDto.FormField) txView.getTag()).bodyItem.value = String.valueOf(selDate);
                    }else {
                        // 日時項目は時刻選択後にまとめて設定する
                        DateTime = String.valueOf(selDate);
                    }
                }
            }

            // The tag must be a FormField. The next line reads its kind even when the checks above
            // were skipped.
            GetApplicationResponseDto.FormField formField = (GetApplicationResponseDto.FormField) txView.getTag();
            if(formField.kind != 18) {
                txView.setText(selDate);
                // 日付選択の相関チェック
                compareDate(mTvTermBegins, mTvTermEnds);
                setValueDateToField(txView, formField);
            } else {
                // 日時項目は続けて時刻を選択する
                showTimePicker(context, txView);
            }

        }, sy, sm, sd);

        // 無効化処理
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.L0004), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The neutral button clears the field, and the matching body item is then set to
                // an empty string.
                txView.setText("");
                GetApplicationResponseDto.FormField formField = (GetApplicationResponseDto.FormField) txView.getTag();
                setValueDateToField(txView, formField);
            }
        });

        dialog.show();
    }

    public void showTimePicker(Context context, final TextView txView) {
        int[] selectedDate = CmnUtil.parseTimeString(txView.getText().toString());
        int sy = selectedDate[0];
        int sm = selectedDate[1];

        TimePickerDialog dialog = new TimePickerDialog(context, android.R.style.Theme_Material_Light_Dialog_Alert, (view, hourOfDay, minute) -> {
            String selTime = CmnUtil.getTimeString(hourOfDay, minute);
            if(txView.getTag() != null) {
                if (txView.getTag() instanceof GetApplicationResponseDto.FormField) {
                    // The full value is the date string, one space, then the time string. Each new
                    // date pick replaces DateTime, so a time picked twice never stacks onto an old
                    // value.
                    if(((GetApplicationResponseDto.FormField) txView.getTag()).kind == 18) {
                        // 日付と時刻を空白で連結する
                        DateTime += " ";
                        DateTime += selTime;
                        selTime = DateTime;
                    }

                    ((GetApplicationResponseDto.FormField) txView.getTag()).bodyItem.value = String.valueOf(selTime);
                }
            }
            // The text view gets the combined value, so the body sync below copies the same string
            // the tag's bodyItem received.
            txView.setText(selTime);
            GetApplicationResponseDto.FormField formField = (GetApplicationResponseDto.FormField) txView.getTag();
            setValueDateToField(txView, formField);
        }, sy, sm, true);

        // 無効化処理
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.L0004), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                txView.setText("");
                GetApplicationResponseDto.FormField formField = (GetApplicationResponseDto.FormField) txView.getTag();
                setValueDateToField(txView, formField);
            }
        });

        dialog.show();
    }

    /**
     * Copies the view's text into the first body item whose reserveId and id both match the field.
     * Nothing changes when no item matches. Any exception, such as a missing mDetailDto, is
     * printed and swallowed.
     */
    private void setValueDateToField(TextView txView, GetApplicationResponseDto.FormField formField) {
        if(formField == null || txView == null) {
            return;
        }
        try {
            for(final GetApplicationResponseDto.ApplicationBodyItem bodyItem: mDetailDto.body) {
                if (bodyItem.reserveId == formField.reserveId && bodyItem.id == formField.id) {
                    bodyItem.value = txView.getText().toString();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setValueToField(EditText edView, GetApplicationResponseDto.FormField formField) {
        if(formField == null || edView == null) {
            return;
        }

        try {
            for(final GetApplicationResponseDto.ApplicationBodyItem bodyItem: mDetailDto.body) {
                if (bodyItem.reserveId == formField.reserveId && bodyItem.id == formField.id) {
                    // Kind 23 stores a JSON name-and-amount object rather than plain text. Only
                    // its amount part is replaced here.
                    if(formField.kind == 23) {
                        KindView kindView = getKindView(23, bodyItem.reserveId, bodyItem.id);
                        GetApplicationResponseDto.NameAndAmount nameAndAmountDto = kindView.nameAndAmount;
                        // The parsed object is cached on the KindView, so the JSON is read only on
                        // the first edit.
                        if(nameAndAmountDto == null) {
                            try {
                                Gson gson = new Gson();
                                nameAndAmountDto = gson.fromJson(kindView.body.value, GetApplicationResponseDto.NameAndAmount.class);
                            } catch (JsonSyntaxException ignored) {
                            }
                        }
                        if(nameAndAmountDto != null) {
                            // The yen sign and commas are stripped, so "¥1,200" is stored as
                            // "1200".
                            nameAndAmountDto.amount = edView.getText().toString().replace("¥", "").replace(",", "");
                            kindView.nameAndAmount = nameAndAmountDto;
                            Gson gson = new Gson();
                            bodyItem.value = gson.toJson(nameAndAmountDto);
                        }
                    } else {
                        bodyItem.value = edView.getText().toString();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The dates are compared as strings with the slashes removed. This only orders them correctly
     * when both use the same fixed-width, year-first format.
     */
    private void compareDate(TextView begin, TextView end) {
        if(begin == null || end == null) {
            return;
        }

        String sDate1 = begin.getText().toString();
        String sDate2 = end.getText().toString();

        if(sDate1.isEmpty() || sDate2.isEmpty()) {
            return;
        }

        if(sDate1.replace("/", "").compareTo(sDate2.replace("/", "")) > 0) {
            // When the start is later than the end, the end-date field is cleared and a toast is
            // shown.
            mTvTermEnds.setText("");
            Toast.makeText(this, getResources().getString(R.string.err_select_day_mess), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns an empty string when the value does not parse as a number. In a locale that groups
     * with ",", the input "1,234" is reformatted as "1,234".
     */
    private String showValueAmount(String value) {
        DecimalFormat df = new DecimalFormat();
        String groupingSep = String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator());
        String cur = df.getDecimalFormatSymbols().getCurrencySymbol();
        String values = value.replace(groupingSep, "").replace(cur, ".");
        String amount = "";
        try {
            amount = df.format(Double.parseDouble(values));
        }catch (NumberFormatException e) {
        }

        return amount;
    }

    /**
     * Links a form item's kind, view, field and body. nameAndAmount caches the parsed kind-23
     * value.
     */
    public class KindView {
        private int kind;
        private View view;
        private GetApplicationResponseDto.FormField field;
        private GetApplicationResponseDto.ApplicationBodyItem body;

        public GetApplicationResponseDto.NameAndAmount nameAndAmount;

        public KindView(int kind, View view, GetApplicationResponseDto.FormField field, GetApplicationResponseDto.ApplicationBodyItem body) {
            this.kind = kind;
            this.view = view;
            this. field = field;
            this.body = body;
        }

        @Override
        public String toString() {
            return "KindView [" +
                    "kind=" + kind +
                    " view=" + view +
                    " field=" + field +
                    " body=" + body +
                    "]";
        }
    }

    private void gotoCodeSearchActivity(String title, View view, int searchParentId) {
        // The view is kept so the picked result can be applied to it. Each picker below uses its
        // own request code in the same way.
        codeSearchView = view;

        final Intent intent = new Intent(this, CodeSearchActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("viewId", view.getId());
        intent.putExtra("searchParentId", searchParentId);
        if(mDetailDto != null) {
            if(mDetailDto.body != null) {
                if(mDetailDto.masterBaseDateId != null) {
                    // Only the first body item whose reserveId equals masterBaseDateId supplies
                    // the base date. If there is none, the extra is simply left out.
                    mDetailDto.body.stream()
                            .filter(item -> item.reserveId == mDetailDto.masterBaseDateId)
                            .findFirst()
                            .ifPresent(item -> intent.putExtra("masterBaseDate", item.value));
                }
            }
        }
        startActivityForResult(intent, 102);
    }

    private void gotoPositionActivity(String title, View view, int selectedId, ArrayList<String> stringList, ArrayList<Integer> keyList) {
        PositionView = view;

        final Intent intent = new Intent(this, PositionActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("viewId", view.getId());
        intent.putExtra("selected", selectedId);
        intent.putStringArrayListExtra("stringList", stringList);
        intent.putIntegerArrayListExtra("keyList", keyList);

        startActivityForResult(intent, 104);
    }

    private void gotoAllowanceActivity(String title, View view, int selectedId, ArrayList<String> stringList, ArrayList<Integer> keyList) {
        AllowanceView = view;

        final Intent intent = new Intent(this, AllowanceActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("viewId", view.getId());
        intent.putExtra("selected", selectedId);
        intent.putStringArrayListExtra("stringList", stringList);
        intent.putIntegerArrayListExtra("keyList", keyList);

        startActivityForResult(intent, 103);
    }

    private void gotoDeptSelectActivity(String title, View view) {
        deptSelectView = view;

        final Intent intent = new Intent(this, DeptSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("viewId", view.getId());
        startActivityForResult(intent, 101);
    }

    private void gotoPullDownSelectActivity(String title, View view, String[] items) {
        pullDownSelectView = view;

        final Intent intent = new Intent(this, PullDownSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("items", items);
        intent.putExtra("viewId", view.getId());
        startActivityForResult(intent, 111);
    }

    private void gotoRadioSelectActivity(String title, View view, String[] items, String selectedItem) {
        radioSelectView = view;

        final Intent intent = new Intent(this, RadioSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("items", items);
        intent.putExtra("item", selectedItem);
        intent.putExtra("viewId", view.getId());
        startActivityForResult(intent, 109);
    }

    private void gotoKamokuSelectActivity(String title, View view) {
        kamokuSelectView = view;

        final Intent intent = new Intent(this, KamokuSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("viewId", view.getId());
        startActivityForResult(intent, 107);
    }

    private void gotoHojyoKamokuSelectActivity(String title, View view, int kamokuId) {
        hojyoKamokuSelectView = view;

        final Intent intent = new Intent(this, HojyoKamokuSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("viewId", view.getId());
        // The subject id is sent as a String, not an int.
        intent.putExtra("kamokuId", String.valueOf(kamokuId));
        startActivityForResult(intent, 108);
    }

    private void gotoEmployeeSelectActivity(String title, View view) {
        employeeSelectView = view;

        final Intent intent = new Intent(this, EmployeeSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("viewId", view.getId());
        startActivityForResult(intent, 106);
    }

    /*
     * 経費一覧アイテムを押下された際の処理を行います。
     */
    private void gotoExpenseAddActivity(GetExpenseListResponseDto.Expense item) {
        // The id is kept so the edited expense can be identified when request 105 returns.
        editingExpenseId = item.id; // 編集してる経費_アイテムのid
        final Intent intent = new Intent(this, ExpenseAddActivity.class);
        intent.putExtra("from", "ApplicationAddActivity");
        intent.putExtra("expenseId", item.id);
        intent.putExtra("expenseType", item.expenseType);
        // 表示モードの設定
        Enums.ExpenseMode mode = Enums.ExpenseMode.expenseModeDisplay;
        // Editing is offered only when "Application" is among the available actions. Otherwise the
        // screen opens read-only, with just the id and type.
        if(mListAvailableAction.contains("Application")){
            mode = Enums.ExpenseMode.expenseModeEdit;

            intent.putExtra("forceSave", false);
            intent.putExtra("selfData", item);
            intent.putExtra("managementFormId", mManagementFormId);
            // The current count and the maximum travel together, so the next screen receives both.
            intent.putExtra("currentExpenseCount", mListExpenseSelected.size());
            intent.putExtra("maxExpenseCount", maxExpenseCount);
            intent.putExtra("proxyUserCode", ProxyUserCode);
            intent.putExtra("exAddFlag", true);
            intent.putExtra("appAddFlag", true);
        }
        intent.putExtra("mode", mode.getValue());

        startActivityForResult(intent, 105);
    }

    private View AllowanceView;
    private View PositionView;
    private View codeSearchView;
    private View deptSelectView;
    private View employeeSelectView;
    private View hojyoKamokuSelectView;
    private View kamokuSelectView;
    private GetApplicationResponseDto mDetailDto;
    private int mManagementFormId;
    private TextView mTvTermBegins;
    private TextView mTvTermEnds;
    private View pullDownSelectView;
    private View radioSelectView;

    // 選択中の経費一覧
    private ArrayList<GetExpenseListResponseDto.Expense> mListExpenseSelected = new ArrayList<>();
    // 最大経費数
    private int maxExpenseCount = 0;
    // 利用可能なアクション一覧
    private ArrayList<String> mListAvailableAction = new ArrayList<>();
    // 編集してる経費_アイテムのid
    private long editingExpenseId = 0;

    /**
     * Holds the date half of a kind-18 item between the date pick and the time pick.
     */
    private String DateTime = "";
    private String ProxyUserCode = "";
}
