/*
 * Static helpers for hex text, date and time strings, number and yen formatting, lenient
 * string-to-number parsing, and a time-based guard against repeated events. Dates move around as
 * int arrays or Calendar fields with zero-based months and are formatted through SimpleDateFormat
 * with the yyyy/MM/dd, yyyy/MM and HH:mm patterns; the int-based getters build a Calendar and
 * delegate to the Date-based ones. The parsers fall back to the current date or time, or to a
 * caller default, instead of throwing. isSingleShotEvent keeps one static timestamp shared by
 * every caller.
 */
package jp.ixsalia.vis.expenses.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;

public class CmnUtil {
    /**
     * Each byte is masked to 0..255, prefixed with "0" and cut to two lowercase hex digits; e.g.
     * 0x0A gives "0a", and 0xFF gives "0ff", which is trimmed to "ff".
     */
    public static String binToHex(final byte[] data) {
        String hex = null;

        StringBuilder strData = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            hex = "0" + Integer.toString(data[i] & 0xff, 16);

            if (hex.length() > 2)
                hex = hex.substring(1, 3);

            strData.append(hex);
        }
        return strData.toString();
    }

    /**
     * Reads consecutive digit pairs; an odd trailing digit is ignored and a non-hex pair throws
     * NumberFormatException, while values above 7f wrap to negative bytes, e.g. "ff" gives -1.
     */
    public static byte[] hexToBin(String hexString) {
        int binCnt = hexString.length() / 2;
        byte[] binBuff = new byte[binCnt];
        for (int i = 0; i < binCnt; i++) {
            binBuff[i] = (byte) Integer.parseInt(hexString.substring(i * 2, (i + 1) * 2), 16);
        }
        return binBuff;
    }

    public static String getDateString(int y, int m, int d) {

        // m is a zero-based Calendar month, so m = 0 formats as month 01; fields not set here keep
        // the current clock values.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, y);
        cal.set(Calendar.MONTH, m);
        cal.set(Calendar.DATE, d);
        return getDateString(cal.getTime());
    }

    public static String getDateYearMonthString(int y, int m, int d) {

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, y);
        cal.set(Calendar.MONTH, m);
        cal.set(Calendar.DATE, d);
        return getDateYearMonthString(cal.getTime());
    }

    /**
     * Like binToHex, but each byte is written as a space, its index, a colon and the hex pair,
     * e.g. {0x01, 0x2b} gives " 0:01 1:2b".
     */
    public static String toHex(final byte[] data) {
        String hex = null;

        StringBuilder strData = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            hex = "0" + Integer.toString(data[i] & 0xff, 16);

            if (hex.length() > 2)
                hex = hex.substring(1, 3);

            strData.append(" " + i + ":" + hex);
        }
        return strData.toString();
    }

    /**
     * Accepts Y/M/D or Y/M text; only the first two characters of the day part are read, so a
     * trailing time is ignored, the month is returned zero-based and the two-part form gets day 0.
     */
    public static int[] parseDateString(String dateString) {
        int[] dt = new int[]{-1, -1, -1};
        try {
            String[] as = dateString.split("/");
            if (as != null) {
                if (as.length == 3) {
                    dt[0] = Integer.parseInt(as[0]);
                    dt[1] = Integer.parseInt(as[1]) - 1;
                    dt[2] = Integer.parseInt(as[2].substring(0, 2));
                } else if (as.length == 2) {
                    dt[0] = Integer.parseInt(as[0]);
                    dt[1] = Integer.parseInt(as[1]) - 1;
                    dt[2] = 0;
                }
            }
        } catch (Exception e) {
        }
        // Falls back to today only when the year slot is still -1, i.e. the year could not be
        // parsed or the text had another shape.
        if (dt[0] == -1) {
            Calendar cal = Calendar.getInstance();
            dt[0] = cal.get(Calendar.YEAR);
            dt[1] = cal.get(Calendar.MONTH);
            dt[2] = cal.get(Calendar.DATE);
        }
        return dt;
    }

    public static String getTimeString(int h, int m) {

        // Hour uses the 24-hour field; seconds and the date part keep the current clock values.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, h);
        cal.set(Calendar.MINUTE, m);
        return getTimeString(cal.getTime());
    }

    /**
     * Tries a full yyyy/MM/dd HH:mm timestamp first, then a bare hour:minute pair, then the
     * current hour and minute.
     */
    public static int[] parseTimeString(String timeString) {
        int[] tm = new int[]{-1, -1};
        try {
            LocalDateTime loc = LocalDateTime.parse(timeString, DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm"));
            tm[0] = loc.getHour();
            tm[1] = loc.getMinute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tm[0] == -1) {
            try {
                String[] as = timeString.split(":");
                if (as != null) {
                    if (as.length == 2) {
                        tm[0] = Integer.parseInt(as[0]);
                        tm[1] = Integer.parseInt(as[1]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (tm[0] == -1) {
            Calendar cal = Calendar.getInstance();
            tm[0] = cal.get(Calendar.HOUR_OF_DAY);
            tm[1] = cal.get(Calendar.MINUTE);
        }
        return tm;
    }

    /**
     * Returns null for a null date; a new SimpleDateFormat is built on each call.
     */
    public static String getDateString(Date date, String format) {

        if (date == null)
            return null;

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static String getDateString(Date date) {
        return getDateString(date, "yyyy/MM/dd");
    }

    public static String getDateYearMonthString(Date date) {
        return getDateString(date, "yyyy/MM");
    }

    public static String getTimeString(Date date) {

        if (date == null)
            return null;

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    /**
     * Returns null when the text does not parse with the yyyy/MM/dd pattern.
     */
    public static java.sql.Date getDateByString(String dateString) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date date = null;
        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            return null;
        }
        return new java.sql.Date(date.getTime());
    }

    /**
     * Uses the default locale's grouping, e.g. 1234567 becomes 1,234,567 under an English or
     * Japanese locale.
     */
    public static String getNumberString(int iNumber) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        return nf.format(iNumber);
    }

    public static String getCurrencyString(int iNumber) {
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        return nf.format(iNumber);
    }

    /**
     * The default DecimalFormat pattern keeps up to three fraction digits, e.g. 1234.5 gives
     * 1,234.5円.
     */
    public static String getMoneyFormatYen(double dRawMoney) {
        DecimalFormat formatDec = new DecimalFormat();
        return formatDec.format(dRawMoney) + "円";
    }

    public static String getMoneyFormatSymbol(double dRawMoney) {
        DecimalFormat formatDec = new DecimalFormat();
        return "¥" + formatDec.format(dRawMoney);
    }

    public static String getMoneyFromDouble(double dRawMoney) {
        DecimalFormat formatDec = new DecimalFormat();
        return formatDec.format(dRawMoney);
    }

    /**
     * Cuts everything from the first dot, strips commas, regroups the integer and appends 円; e.g.
     * "12,345.67" gives "12,345円". Null, empty or non-numeric text gives "0円", and non-numeric
     * text is also logged.
     */
    public static String getCurrencyDisplay(String currencyString) {
        if (!TextUtils.isEmpty(currencyString)) {
            if (currencyString.contains(".")) {
                currencyString = currencyString.substring(0, currencyString.indexOf("."));
            }

            currencyString = currencyString.replace(",", "");
            try {
                currencyString = getNumberString(Integer.parseInt(currencyString));
            } catch (NumberFormatException e) {
                LogUtil.log().e(e.toString() + "\n currencyString:" + currencyString);
                currencyString = 0 + "";
            }
        } else {
            currencyString = 0 + "";
        }
        return String.format("%s円", currencyString);
    }

    /**
     * Returns null when strDate does not match inPattern.
     */
    public static String getDateString(String strDate, String inPattern, String outPattern) {
        String timeString = null;
        SimpleDateFormat inSdf = new SimpleDateFormat(inPattern);
        SimpleDateFormat outSdf = new SimpleDateFormat(outPattern);
        try {
            timeString = outSdf.format(inSdf.parse(strDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeString;
    }


    /**
     * Null becomes an empty string; other values are trimmed.
     */
    public static String nullToEmpty(String s) {
        if (s == null) {
            s = "";
        }
        return s.trim();
    }

    /**
     * Removes commas and both the full-width and half-width yen signs.
     */
    public static String deleComma(String s) {
        if (s == null) {
            s = "";
        }
        return s.replace(",", "").replace("￥", "").replace("¥", "");
    }

    public static String deleteDot(String s) {
        if (s == null) {
            s = "";
        }
        return s.replace(".", "");
    }

    public static String deleteDecimalPoint(String s) {
        if (s == null) {
            s = "";
        }

        if (!s.contains(".")) {
            return s;
        }
        // Runs only when a dot exists; removes a trailing dot-zeros run or, failing that, trailing
        // zeros, e.g. "100.0" gives "100" and "12.50" gives "12.5".
        s = s.replaceFirst("\\.0+$|0+$", "");
        return s;
    }

    public static String deleteYenMark(String s) {
        if (s == null) {
            s = "";
        }
        // Removes a single leading backslash or yen sign.
        s = s.replaceFirst("^(\\\\|¥)", "");
        return s;
    }

    /**
     * Strips commas, yen signs and every dot before parsing, so "1,234.5" becomes 12345 rather
     * than 1234; empty or unparsable text returns defaultValue.
     */
    public static int parseInt(final String s, int defaultValue) {
        try {
            String numberString = deleComma(s);
            numberString = deleteDot(numberString);

            if (!TextUtils.isEmpty(numberString)) {
                return Integer.parseInt(numberString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    public static double parseDouble(String s) {
        return parseDouble(s, 0.0);
    }

    /**
     * Non-numeric text returns defaultValue.
     */
    public static double parseDouble(final String s, double defaultValue) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
    /**
     * Time of the last accepted event in epoch milliseconds, shared by all callers; it starts at
     * 0, so the first call passes.
     */
    private static long mOldTime;
    private static final int DELAY = 1000;

    public static boolean isSingleShotEvent() {
        return isSingleShotEvent(DELAY);
    }

    /**
     * Returns true and records now only when at least delayTime ms have passed since the last
     * accepted call; rejected calls leave the timestamp alone, so with 1000 ms, calls at 0, 600
     * and 1100 ms give true, false, true.
     */
    public static boolean isSingleShotEvent(long delayTime) {
        long nowTime = System.currentTimeMillis();
        if (nowTime - mOldTime < delayTime) {
            return false;
        }
        mOldTime = nowTime;
        return true;
    }
}
