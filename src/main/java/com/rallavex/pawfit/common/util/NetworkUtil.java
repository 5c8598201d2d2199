/*
 * Answers connectivity questions through the system ConnectivityManager. isNetworkAvailable and
 * isWifiConnected use the older NetworkInfo of the active network, while isNetworkConnected
 * switches on API level between a capability check and NetworkInfo.isConnected.
 */
package com.rallavex.pawfit.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.rallavex.pawfit.ext.AppExtKt;

public class NetworkUtil {

    /**
     * Reports whether the active network is available; NetworkInfo can report this as true before
     * a connection is fully set up.
     */
    public static boolean isNetworkAvailable() {
        Context context = AppExtKt.getAppContext().getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            return info != null && info.isAvailable();
        }
    }

    public static boolean isNetworkConnected(){
        // On API 23 and later, a network counts as connected when the active network declares
        // NET_CAPABILITY_INTERNET. That capability says the network is meant to reach the
        // internet, not that access has been validated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager cm = (ConnectivityManager) AppExtKt.getAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            if (capabilities == null) {
                return false;
            }
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } else {
            ConnectivityManager cm = (ConnectivityManager) AppExtKt.getAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
           NetworkInfo netinfo = cm.getActiveNetworkInfo();
           if (netinfo == null) {
               return false;
           }
           return netinfo.isConnected();
        }
    }

    /**
     * Only the active network is checked, so Wi-Fi that is up but not active returns false; having
     * no active network also returns false.
     */
    public static boolean isWifiConnected(){
        ConnectivityManager manager = (ConnectivityManager) AppExtKt.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
