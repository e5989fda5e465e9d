/*
 * Stores the user info DTO as one Gson JSON string under a single key in its own preferences file,
 * reached through the application singleton. getUserInfo does not return null: when nothing is
 * stored it returns an empty DTO and logs a warning. clearUserInfo empties the whole file.
 */
package jp.ixsalia.vis.expenses.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import jp.ixsalia.vis.expenses.MyApplication;
import jp.ixsalia.vis.expenses.dtos.GetUserInfoResponseDto;

/**
 * ユーザ情報の保存・読み込みutil
 */
public class UserInfoUtil {
    private static final String PREFS_USER_INFO_KEY = "userInfo";

    private static final String PREFS_NAME = "VIS_EXPENSES_USER";

    /**
     * Preferenceにユーザ情報を保存する
     */
    public static void saveUserInfo(GetUserInfoResponseDto userInfo) {
        SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String userInfoJsonString = new Gson().toJson(userInfo);
        // commit writes before returning, so a getUserInfo that follows sees the new value.
        prefs.edit().putString(PREFS_USER_INFO_KEY, userInfoJsonString).commit();
    }

    /**
     * Preferenceからユーザ情報を取得する
     */
    public static GetUserInfoResponseDto getUserInfo() {
        SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String userJsonString = prefs.getString(PREFS_USER_INFO_KEY, "");
        // Gson returns null for the empty default string; malformed JSON throws, and that
        // exception is not caught here.
        GetUserInfoResponseDto userInfo = new Gson().fromJson(userJsonString, GetUserInfoResponseDto.class);
        if (userInfo == null) {
            userInfo = new GetUserInfoResponseDto();
            LogUtil.log().w("userInfo in prefs is NULL.");
        }
        return userInfo;
    }

    public static void clearUserInfo() {
        SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().clear().commit();
    }
}
