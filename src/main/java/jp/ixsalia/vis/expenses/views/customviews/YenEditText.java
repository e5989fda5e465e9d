/*
 * An EditText that keeps its content formatted as an amount, with an optional ¥ prefix, optional
 * comma grouping, and either whole numbers or a fixed count of decimal places. A TextWatcher
 * reformats the text after each edit and restores the previous text when the value gets too long.
 * It then places the cursor through getPos, which tries to keep it the same distance from the end
 * of the text. prevText, recorded in beforeTextChanged, is state shared by the watcher, initText
 * and getPos. The setters only affect later edits and later initText calls; they do not reformat
 * text already shown.
 */
package jp.ixsalia.vis.expenses.views.customviews;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Locale;

import jp.ixsalia.vis.expenses.utils.LogUtil;

public class YenEditText extends AppCompatEditText {

    /**
     * Sentinel that getPos returns when the cursor should be left where setTextKeepState put it.
     */
    private int NULL_INT = -1;

    private boolean yenMark = true;
    private boolean comma = true;
    /**
     * Count of decimal places. 0 selects the long-based path with %d; any other value selects the
     * double-based path with %.Nf.
     */
    private int position = 0;

    private String prevText;
    private long min = -1;
    private long max = -1;

    public YenEditText(Context context) {
        super(context);
        // Seeds prevText from the initial text so the watcher has something to compare its first
        // edit against.
        prevText = getText()!=null?getText().toString():"";
        addTextChangedListener(watcher);
    }

    public YenEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        prevText = getText()!=null?getText().toString():"";
        addTextChangedListener(watcher);
    }

    public YenEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prevText = getText()!=null?getText().toString():"";
        addTextChangedListener(watcher);
    }

    public void setYenMark(boolean yenMark) {
        this.yenMark = yenMark;
    }

    public void setComma(boolean comma) {
        this.comma = comma;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setMin(long min) {
        this.min = min;
    }

    public void setMax(long max) {
        this.max = max;
    }

    /**
     * セットするテキストを入力確定済み、完了の場合にフォーマットします。
     * @param text
     */
    public void initText(String text) {
        if (text == null) return;
        try {
            // The text is always parsed by getNumber as a whole number. With position nonzero, the
            // value is only cast to double to suit the %f format. For example, with the mark and
            // commas on and position 0, "1234" becomes "¥1,234".
            String inputText = String.format(Locale.JAPAN, getNumberFormat(),
                    position == 0 ? (Object) getNumber(text) : (Object) (double) getNumber(text));
            setText(inputText);
            // Set after setText, because the watcher's beforeTextChanged overwrites prevText with
            // the old content during that call.
            prevText = inputText;
        } catch (NumberFormatException e) {
            // Text that Long.parseLong rejects, such as letters or a decimal point, is logged, and
            // the field is emptied.
            LogUtil.log().e(e.getMessage(), e);
            setText(null);
        }
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Captures the text before every change, including changes made by this view's own
            // setTextKeepState calls while the watcher is attached.
            prevText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s == null) return;
            if (position == 0) {
                String inputText = s.toString();
                // end counts the characters after the edited range. Typing 5 at the end of
                // "¥1,234" gives "¥1,2345", start 6 and count 1, so end is 0.
                int end = Math.max(0, inputText.length() - start - count);
                if (inputText.equals(prevText)) {
                    return;
                } else {
                    //入力文字列のドット抜きとしたもの
                    String removedSeparatorText = inputText.replaceAll("\\.", "");
                    // When the only change was a typed dot, the previous text is put back. The
                    // watcher is still attached here, so this call runs the watcher again.
                    if (removedSeparatorText.equals(prevText)) {
                        setTextKeepState(removedSeparatorText);
                        return;
                    } else if(removedSeparatorText.equals("") || removedSeparatorText.equals("¥")){
                        setTextKeepState(yenMark?"¥0":"0");
                        setSelection(yenMark?2:1);
                        return;
                    }

                    //入力されたテキストを数値に変換
                    long num;
                    //入力文字列の桁数
                    int length;
                    try {
                        num = getNumber(removedSeparatorText);
                        length = Long.toString(num).length();

                        // At most 8 digits, so 99,999,999 is the largest value. A ninth digit
                        // restores prevText with the watcher detached, so the restored text is not
                        // reformatted, and the cursor returns to where the edit began.
                        if (length > 8) {
                            removeTextChangedListener(this);
                            //一つ前の入力値が再び埋め込まれる
                            setTextKeepState(prevText);
                            setSelection(start);
                            addTextChangedListener(this);
                            return;
                        }

                        //0の単一を入力している時
                        boolean isSingleZero = (prevText.equals("0") && length == 1) || (prevText.equals("¥0") && length == 1);

                        //フォーマッター
                        String formattedText = String.format(Locale.JAPAN, getNumberFormat(), num);

                        // "¥1,2345" parses to 12345 and formats as "¥12,345". Because the two
                        // strings differ, the text is replaced with the watcher detached, so the
                        // replacement does not trigger another round of formatting.
                        if (!removedSeparatorText.equals(formattedText)) {
                            removeTextChangedListener(this);
                            setTextKeepState(formattedText);
                            addTextChangedListener(this);
                            int pos = getPos(formattedText, end,isSingleZero,start,before);
                            // With NULL_INT, the cursor stays where setTextKeepState left it.
                            if (pos != NULL_INT){
                                setSelection(pos);
                            }
                        }

                    } catch (NumberFormatException e) {
                        // Text that cannot be parsed is logged and left exactly as typed.
                        LogUtil.log().e(e.getMessage(), e);
                    }
                }
            } else {
                // Decimal mode keeps dots and parses with Double.parseDouble. The empty-text reset
                // is the same as in whole-number mode.
                String inputText = s.toString();
                int end = Math.max(0, inputText.length() - start - count);
                if (inputText.equals("") || inputText.equals("¥")) {
                    setTextKeepState(yenMark?"¥0":"0");
                    setSelection(yenMark?2:1);
                    return;
                }

                //入力されたテキストを数値に変換
                double num;
                //入力文字列の桁数
                int length;
                try {
                    num = getNumberDouble(inputText);
                    // The length counts the digits, the point and any sign in Double.toString's
                    // form. So 123456.7 gives 8 and is kept, while 1234567.8 gives 9 and is
                    // rejected below.
                    length = Double.toString(num).length();

                    // From 1e7 up, Double.toString switches to the short exponent form.
                    if (length > 8 || Math.abs(num) >= 1e7) {
                        removeTextChangedListener(this);
                        //一つ前の入力値が再び埋め込まれる
                        setTextKeepState(prevText);
                        setSelection(start);
                        addTextChangedListener(this);
                        return;
                    }

                    //0の単一を入力している時
                    boolean isSingleZero = (prevText.equals("0") && length == 1) || (prevText.equals("¥0") && length == 1);

                    //フォーマッター
                    inputText = String.format(Locale.JAPAN, getNumberFormat(), num);

                    // The raw text is compared with the formatted text here. With position 2,
                    // "¥12.5" differs from "¥12.50", so the text is rewritten with the padded
                    // decimals.
                    if (!s.toString().equals(inputText)) {
                        removeTextChangedListener(this);
                        setTextKeepState(inputText);
                        addTextChangedListener(this);
                        int pos = getPos(inputText, end,isSingleZero,start,before);
                        if (pos != NULL_INT){
                            setSelection(pos);
                        }
                    }
                } catch (NumberFormatException e) {
                    LogUtil.log().e(e.getMessage(), e);
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    private String getNumberFormat() {
        // With the mark and commas on and position 0, the result is "¥%,d". With both off and
        // position 2, it is "%.2f". Locale.JAPAN gives comma grouping and a dot as the decimal
        // point.
        return (yenMark ? "¥" : "") + "%" + (comma ? "," : "") + (position == 0 ? "d" : "." + position + "f");
    }

    private long getNumber(String tmp) {
        tmp = tmp.replace(",", "").replace("¥", "");
        // Strips commas and the mark, and reads empty text as 0. Dots are not stripped, so "1.5"
        // throws NumberFormatException.
        return Long.parseLong("".equals(tmp) ? "0" : tmp);
    }

    private double getNumberDouble(String tmp) {
        tmp = tmp.replace(",", "").replace("¥", "");
        // Same stripping as getNumber, but parsed as a double, so a decimal point is accepted.
        return Double.parseDouble("".equals(tmp) ? "0" : tmp);
    }

    /*エディットテキストでの[カーソルの位置]を決める処理*/
    private int getPos(String inputText, int endPos,boolean isSingleZeroPrevText,int start,int before){
        //カーソルの位置
        int pos = Math.max(inputText.length() - endPos, 0);
        // pos starts at the same distance from the end as before the reformat. If the edit
        // inserted at index 0 in front of the mark, the cursor moves one place right. For example,
        // typing 5 before "¥1,234" gives "5¥1,234", where start is 0 and end is 6. The text is
        // reformatted to "¥51,234", pos becomes 7-6=1, and the increment makes it 2, just after
        // the 5.
        if (yenMark && start == 0 && before == 0){
            pos++;
        }
        //「prevText」が0単一や¥0単一の時の処理
        if (isSingleZeroPrevText) {
            //長さ分だけ動かす(0以外の数字を入力時、inputTextのlengthが1を返してしまうため)
            pos = inputText.length();
        //通貨マークでのカーソル位置調整-左に動かす/「¥」の文字よりも文字減少が起きた時にカーソルを動かす処理
        } else if ((yenMark && pos <= 1)) {
            // With the mark on, a position of 0 or 1 would put the cursor before or on the ¥, so
            // it is moved to just after it.
            pos = 1;
        //テキストが変化しない場合
        } else if (prevText.equals(inputText)) {
            // prevText is the field written by beforeTextChanged, not a value passed in. If it
            // equals the new text, the cursor is left alone.
            pos = NULL_INT;
        }

        // Clamps the cursor to the text length. The NULL_INT value of -1 passes through Math.min
        // unchanged.
        return Math.min(pos, inputText.length());
    }

}
