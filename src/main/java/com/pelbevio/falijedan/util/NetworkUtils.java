/*
 * Reports whether the device has an active network that is both available and connected, read from
 * the system ConnectivityManager.
 */
package com.pelbevio.falijedan.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtils {

    /**
     * Requires a Context that is an AppCompatActivity instance; any other Context throws ClassCastException.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) ((android.support.v7.app.AppCompatActivity) context).getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the first test is false and the others are skipped. Each call
        // asks the manager again.
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }
}
