/*
 * Checks connectivity each time a system broadcast arrives and tells the rest of the app through
 * LocalBroadcastManager, so only receivers in this process that registered for the two action
 * strings hear the result. On newer releases every network the ConnectivityManager reports is
 * scanned. On older ones only the Wi-Fi and mobile NetworkInfo objects are checked. Nothing is
 * stored between calls, so each broadcast is judged on its own.
 */
package com.dalvadex.shangm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Turns a system connectivity-change broadcast into one local broadcast: ACTION_DALVADEX_NET if
 * any network is connected, otherwise ACTION_DALVADEX_NO_NET.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("网络状态发生变化");
        // Taken on API 21 (LOLLIPOP) and above, where getAllNetworks() exists; older releases fall
        // to the per-type lookup below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            System.out.println("API level 大于23");
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = connManager.getAllNetworks();
            Boolean hasInternet = false;
            // Stops at the first network whose NetworkInfo reports connected; a null NetworkInfo
            // is skipped. An empty array leaves hasInternet false, so NO_NET is sent.
            for (int i = 0; i < networks.length; i++) {
                NetworkInfo mWiFiNetworkInfo = connManager.getNetworkInfo(networks[i]);
                if (mWiFiNetworkInfo != null) {
                    if (mWiFiNetworkInfo.isConnected()) {
                        hasInternet = true;
                        break;
                    }
                }
            }
            if(hasInternet) {
                Intent bcIntent = new Intent("com.dalvadex.shangm.action.ACTION_DALVADEX_NET");
                LocalBroadcastManager.getInstance(context).sendBroadcast( bcIntent );
            } else {
                Intent bcIntent = new Intent("com.dalvadex.shangm.action.ACTION_DALVADEX_NO_NET");
                LocalBroadcastManager.getInstance(context).sendBroadcast( bcIntent );
            }
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mMobileNetworkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // The first three branches all send NET: Wi-Fi and mobile both up, Wi-Fi only, or
            // mobile only. A null mobile NetworkInfo counts as not connected. Only when neither is
            // connected does the last branch send NO_NET.
            if (mWiFiNetworkInfo.isConnected() && (mMobileNetworkInfo != null && mMobileNetworkInfo.isConnected())) {
                Intent bcIntent = new Intent("com.dalvadex.shangm.action.ACTION_DALVADEX_NET");
                LocalBroadcastManager.getInstance(context).sendBroadcast( bcIntent );
            } else if (mWiFiNetworkInfo.isConnected() && !(mMobileNetworkInfo != null && mMobileNetworkInfo.isConnected())) {
                Intent bcIntent = new Intent("com.dalvadex.shangm.action.ACTION_DALVADEX_NET");
                LocalBroadcastManager.getInstance(context).sendBroadcast( bcIntent );
            } else if (!mWiFiNetworkInfo.isConnected() && (mMobileNetworkInfo != null && mMobileNetworkInfo.isConnected())) {
                Intent bcIntent = new Intent("com.dalvadex.shangm.action.ACTION_DALVADEX_NET");
                LocalBroadcastManager.getInstance(context).sendBroadcast( bcIntent );
            } else {
                Intent bcIntent = new Intent("com.dalvadex.shangm.action.ACTION_DALVADEX_NO_NET");
                LocalBroadcastManager.getInstance(context).sendBroadcast( bcIntent );
            }
        }
    }
}
