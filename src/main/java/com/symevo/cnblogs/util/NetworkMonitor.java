/*
 * Keeps one shared record of the current connection and of two settings that depend on it.
 * register subscribes a ConnectivityReceiver to connectivity broadcasts and reads the active
 * network once. updateNetworkInfo recomputes the three connected flags and the network type, then
 * loadImages and autoOffline, in that order, since both read the type just set. Callers read the
 * results through isConnected, getNetworkType, shouldLoadImages and isAutoOffline, and each
 * register should be paired with unregister on the same Context.
 */
package com.symevo.cnblogs.util;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.symevo.cnblogs.ConnectivityReceiver;

public class NetworkMonitor {

    /**
     * Created eagerly; every caller of getInstance shares this one object and its mutable state.
     */
    private static NetworkMonitor instance = new NetworkMonitor();
    public static String TYPE_WIFI = "wifi";
    public static String TYPE_ANY = "any";
    public static String TYPE_MOBILE = "mobile";
    public static boolean offlineMode = false;
    private boolean wifiConnected;
    private boolean mobileConnected;
    private boolean otherConnected;
    private ConnectivityReceiver connectivityReceiver;
    private String networkType = TYPE_ANY;
    private boolean loadImages = true;
    private boolean autoOffline = false;

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public void register(Context context) {
        try {
            connectivityReceiver = new ConnectivityReceiver();
            context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            // Seeds the state immediately, so queries are correct even before any broadcast
            // arrives.
            updateNetworkInfo(context, getActiveNetworkInfo(context));
            updateLoadImages(context);
            this.autoOffline = updateAutoOffline(context);
        } catch (Exception e) {
            Logger.debug("register network failed");
        }

    }

    public void unregister(Context context) {
        try {
            // The null check skips unregister before any register; a second unregister with the
            // same receiver throws IllegalArgumentException, which is caught and logged.
            if (connectivityReceiver != null) {
                context.unregisterReceiver(connectivityReceiver);
            }
        } catch (Exception e) {
            Logger.debug("unregister network failed");
        }
    }

    public NetworkInfo getActiveNetworkInfo(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; updateNetworkInfo treats that as disconnected.
        return connectivityManager.getActiveNetworkInfo();
    }

    public void refreshNetworkInfo(Context context) {
        updateNetworkInfo(context, getActiveNetworkInfo(context));
    }

    public void updateNetworkInfo(Context context, NetworkInfo networkInfo) {

        // A connected network of any other type, such as ethernet, counts as connected with the
        // type TYPE_ANY.
        if (networkInfo != null && networkInfo.isConnected()) {
            wifiConnected = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            mobileConnected = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            otherConnected = !wifiConnected && !mobileConnected;
        } else {
            wifiConnected = false;
            mobileConnected = false;
            otherConnected = false;
        }
        // Precedence is wifi, then mobile, else TYPE_ANY. TYPE_ANY covers both other networks and
        // no network at all, so use isConnected to tell them apart.
        this.networkType = wifiConnected ? TYPE_WIFI : (mobileConnected ? TYPE_MOBILE : TYPE_ANY);
        updateLoadImages(context);
        this.autoOffline = updateAutoOffline(context);
    }

    private void updateLoadImages(Context context) {
        try {
            // Only mobile data consults the setting; wifi, other networks and no network always
            // load images, and a read failure also falls back to loading.
            if (TYPE_MOBILE.equals(this.networkType)) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                // A checked box, or one never set, loads images on mobile; unchecking it stops them.
                loadImages = settings.getBoolean("download_images_checkbox", true);
            } else {
                loadImages = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadImages = true;
        }
    }

    /**
     * Static, so it reads the type from the shared instance, which must already be updated. True
     * only on wifi with "auto_offline_checkbox" checked or never set; mobile with the box checked
     * gives false.
     */
    private static boolean updateAutoOffline(Context context) {
        boolean status = false;
        try {
            if (context != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
                status = TYPE_WIFI.equals(getInstance().getNetworkType()) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_offline_checkbox",true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("get cache status failed");
        }
        return status;
    }

    public boolean isConnected() {
        // True for any connected network, including types other than wifi and mobile.
        return this.wifiConnected || this.mobileConnected || this.otherConnected;
    }

    public String getNetworkType() {
        return this.networkType;
    }

    public boolean shouldLoadImages(){
        return this.loadImages;
    }

    public boolean isAutoOffline() {
        return autoOffline;
    }

}
