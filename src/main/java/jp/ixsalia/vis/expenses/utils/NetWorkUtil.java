/*
 * Answers whether the device currently has a connected active network, by asking
 * ConnectivityManager.
 */
package jp.ixsalia.vis.expenses.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * ネットワーク状態を確認するutil
 */
public class NetWorkUtil {

    /**
     * インターネットに接続されているか
     *
     * @return true when the active network is connected
     */
    public boolean isInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, and that case counts as
        // offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // An active network may still be connecting, so only isConnected() returning true counts
        // as online.
        return networkInfo != null && networkInfo.isConnected();
    }
}
