/*
 * Logging under one shared tag, and a connectivity check that turns the active network into a
 * small code.
 */
package org.cocos2dx.javascript.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.cocos2dx.javascript.AppActivity;

public class ComUtils {
    /**
     * The tag under which every log line is written, and which tests filter on.
     */
    public static final String TAG = "xzysd";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * 1 on Wi-Fi, 2 on a mobile network, 3 on any other network, 0 with none connected.
     */
    public static int getNetworkState() {
        // Needs AppActivity.context, so it only works after AppActivity.onCreate has run.
        ConnectivityManager cm = (ConnectivityManager) AppActivity.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
    }
}
