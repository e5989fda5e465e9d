/*
 * Static string and boolean access to the "VIS_EXPENSES_PREFS" file, reached through the
 * application singleton so that callers pass no Context. Every write uses commit, which writes to
 * disk on the calling thread before returning, and clearPerfsInfo removes every key in the file.
 */
package jp.ixsalia.vis.expenses.utils;

import android.content.Context;
import android.content.SharedPreferences;

import jp.ixsalia.vis.expenses.MyApplication;

public class PrefsInfoUtil {
    private static final String PREFS_NAME = "VIS_EXPENSES_PREFS";

    /**
     * Key for the push-use setting and its two string values; nothing here stops other values from
     * being stored under the key.
     */
    public static final String PREFS_PUSH_NOTIFICATION_USE = "pushNotificationUse";
    public static final String PREFS_PUSH_NOTIFICATION_USE_YES = "yes";
    public static final String PREFS_PUSH_NOTIFICATION_USE_NO = "no";

    /**
     * Preferenceに文字列を保存する
     */
    public static void putStringByKey(String key, String value) {
        SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).commit();
    }

    /**
     * Preferenceから文字列を取得する
     */
    public static String getStringByKey(String key) {
        SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as the empty string, not as null.
        return prefs.getString(key, "");
    }


    /**
     * Preferenceに真偽値を保存する
     */
    public static void putBooleanByKey(String key, boolean value) {
        SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(key, value).commit();
    }

    /**
     * Preferenceから真偽値を取得する
     */
    public static boolean getBooleanByKey(String key) {
        SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as false.
        return prefs.getBoolean(key, false);
    }

    /**
     * PrefsInfoのクリア
     */
    public static void clearPerfsInfo() {
        final SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Clears only this file; the user info and notification files are kept separately.
        prefs.edit().clear().commit();
    }
}
