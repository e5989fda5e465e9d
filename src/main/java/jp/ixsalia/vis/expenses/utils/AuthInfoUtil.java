/*
 * Stores and reads authentication and push-related values through static methods that use one
 * private SharedPreferences file of the application instance. Tokens, the refresh state, the
 * invitation key and the workflow data each sit under their own key. Every getter returns an empty
 * string, or 0 for the workflow type, when nothing was saved. saveAccessToken also records the
 * save time, which isNeedReload compares with the current time, and clearAuthInfo empties the
 * whole file at once.
 */
package jp.ixsalia.vis.expenses.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;

import jp.ixsalia.vis.expenses.MyApplication;

/**
 * 認証関連のSAVE処理
 */
public class AuthInfoUtil {
    /**
     * All the keys below share this file, so clearAuthInfo removes every one of them, including
     * the invitation key and the workflow data.
     */
    private static final String PREFS_NAME = "VIS_EXPENSES_AUTH";
    private static final String PREFS_ACCESS_TOKEN_KEY = "accessToken";
    private static final String PREFS_REFRESH_TOKEN_KEY = "refreshToken";
    private static final String PREFS_INVATATION_KEY = "invitation_key";
    private static final String PREFS_WORKFLOW_KEY = "workflow_key";
    private static final String PREFS_WORKFLOW_PROXY_USER_CODE = "workflow_proxy_user_code";
    private static final String PREFS_STATE_KEY = "state";
    /**
     * Holds the time in milliseconds of the last saveLastTime call, which saveAccessToken makes
     * after every token save.
     */
    private static final String PREFS_TIME_KEY = "time";
    private static final String PREFS_WORKFLOW_TYPE = "workflow_type";

    /**
     * These are the values stored by saveWorkFlowType. getWorkFlowType returns 0, which is neither
     * of them, when nothing was saved.
     */
    public static final int WORKFLOW_TYPE_APPLICATION = 1;//申請一覧からPUSHの場合
    public static final int WORKFLOW_TYPE_APPROVAL = 2; //承認一覧からPUSHの場合

    /**
     * AccessToken保存
     *
     * @param token
     */
    public static void saveAccessToken(String token) {
        // commit() writes synchronously, so the token is stored before saveLastTime stamps the
        // time and before the method returns.
        MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(PREFS_ACCESS_TOKEN_KEY, token)
                .commit();
        saveLastTime();
    }

    /**
     * AccessToken取得
     *
     * @return
     */
    public static String getAccessToken() {
        String token = MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(PREFS_ACCESS_TOKEN_KEY, "");
        return token;
    }


    /**
     * 招待コードを保存
     *
     * @param invation
     */
    public static void saveInvationKey(String invation) {
        MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(PREFS_INVATATION_KEY, invation)
                .commit();
    }

    /**
     * 招待コードを取得
     *
     * @return
     */
    public static String getInvationKey() {
        String invations =  MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(PREFS_INVATATION_KEY, "");
        Log.v("Invation_key", invations);
        return invations;
    }

    /**
     * 招待コードを削除
     */
    public static void clearInvationKey(){
        SharedPreferences.Editor edit =MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.remove(PREFS_INVATATION_KEY);
        // apply() writes to disk asynchronously, but the in-memory preferences change at once, so
        // a following getInvationKey already returns an empty string.
        edit.apply();
    }

    /**
     * 通知情報キー（プッシュで使用）SAVE
     *
     * @param workflowKey: 情報キー
     */
    public static void saveWorkflowKey(String workflowKey){
        MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(PREFS_WORKFLOW_KEY, workflowKey)
                .commit();
    }

    /**
     * 通知プッシュにより保存した情報キーの取得
     *
     * @return:
     */
    public static String getWorkflowKey(){
        String workflowKey = MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(PREFS_WORKFLOW_KEY, "");
        Log.v("workflow_key", workflowKey);
        return workflowKey;
    }

    /**
     * ワークフローリンクの代理ユーザーコード SAVE（情報キーと共にログインを越えて残し、共にクリア）
     *
     * @param proxyUserCode: 代理ユーザーコード
     */
    public static void saveWorkflowProxyUserCode(String proxyUserCode){
        MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(PREFS_WORKFLOW_PROXY_USER_CODE, proxyUserCode)
                .commit();
    }

    public static String getWorkflowProxyUserCode(){
        return MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(PREFS_WORKFLOW_PROXY_USER_CODE, "");
    }

    /**
     * 通知プッシュにより保存した情報のクリア
     */
    public static void clearWorkflowKey(){
        SharedPreferences.Editor edit =MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.remove(PREFS_WORKFLOW_KEY);
        // The proxy user code is removed together with the workflow key, while the workflow type
        // saved by saveWorkFlowType stays.
        edit.remove(PREFS_WORKFLOW_PROXY_USER_CODE);
        edit.apply();
    }

    /**
     * リフレッシュのためのSTATE保存
     *
     * @param state
     */
    public static void saveState(String state) {
        MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(PREFS_STATE_KEY, state)
                .commit();
    }

    /**
     * STATE取得
     *
     * @return
     */
    public static String getState() {
        return MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(PREFS_STATE_KEY, "");
    }

    /**
     * 今のAccessTokenの最終更新時間を保存
     */
    public static void saveLastTime() {
        // Calendar.getInstance().getTimeInMillis() gives wall-clock epoch milliseconds, so
        // changing the device clock shifts the interval that isNeedReload measures.
        Calendar calendar = Calendar.getInstance();

        MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putLong(PREFS_TIME_KEY, calendar.getTimeInMillis())
                .commit();
    }

    /**
     * 現在と最後更新時間の差を計算して認証状態に変更あるかどうかを判断
     *
     * @return
     */
    public static boolean isNeedReload() {
        long lastTime = MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getLong(PREFS_TIME_KEY, 0);
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        // Example: a token saved at 1,000,000 ms and checked at 1,009,000 gives a range of 9,000,
        // so the result is false; checked at 1,010,001 it gives 10,001, so true; exactly 10,000
        // gives false. If no time was ever saved, lastTime is 0 and the result is true. If the
        // clock was set back, the range is negative and the result is false.
        long range = now - lastTime;
        if (range > 10000L) {
            return true;
        }
        return false;
    }

    /**
     * リフレシュトークン保存
     *
     * @param token
     */
    public static void saveRefreshToken(String token) {
        MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(PREFS_REFRESH_TOKEN_KEY, token)
                .commit();
    }

    /**
     * リフレシュトークン取得
     *
     * @return
     */
    public static String getRefreshToken() {
        return MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(PREFS_REFRESH_TOKEN_KEY, "");
    }

    /**
     * 認証情報全クリア
     */
    public static void clearAuthInfo() {
        // clear() drops every key in this file, including the tokens, state, time, invitation key
        // and workflow values, and commit() makes the removal synchronous.
        MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * プッシュ通知が返した画面の種別(アプリ毎)を保存
     * @param screen
     */
    public static void saveWorkFlowType(int screen){
        // Uses apply(), so unlike the token saves this write reaches disk asynchronously.
        MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(PREFS_WORKFLOW_TYPE, screen).apply();
    }

    /**
     * プッシュ通知が返した画面の種別(アプリ毎)を取得
     * @return 画面種別
     */
    public static int getWorkFlowType(){
        return MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(PREFS_WORKFLOW_TYPE, 0);
    }
}
