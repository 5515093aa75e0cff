/*
 * Drives the NetworkMonitor singleton through Robolectric's ConnectivityManager shadow. It checks
 * the network type, the connected state, and the auto-offline and image flags derived from the
 * type plus preferences. connect is public and static, so DataServiceCacheTest uses it to switch
 * networks.
 */
package com.symevo.cnblogs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    /**
     * The same monitor instance that the app's code gets from getInstance.
     */
    private final NetworkMonitor monitor = NetworkMonitor.getInstance();

    /** Makes a network of this type (-1: none) the active one and sends the system's broadcast. */
    public static void connect(int type) {
        // A negative type leaves no active network. Otherwise a CONNECTED NetworkInfo of that type
        // is made, with subtype 0 and marked available.
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // The broadcast plus the main-looper idle let the monitor's receiver run before connect
        // returns; the assertions after each connect rely on this.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachConnectivityChangeReachesTheMonitor() {
        connect(ConnectivityManager.TYPE_MOBILE);
        assertEquals(NetworkMonitor.TYPE_MOBILE, monitor.getNetworkType());
        assertTrue(monitor.isConnected());
        // Losing the network maps to TYPE_ANY and not connected.
        connect(-1);
        assertEquals(NetworkMonitor.TYPE_ANY, monitor.getNetworkType());
        assertFalse(monitor.isConnected());
        connect(ConnectivityManager.TYPE_WIFI);
        assertEquals(NetworkMonitor.TYPE_WIFI, monitor.getNetworkType());
        assertTrue(monitor.isConnected());
    }

    @Test
    public void flagsFollowNetworkTypeAndPreferences() {
        // unset boxes: auto offline on wifi, images on mobile
        connect(ConnectivityManager.TYPE_WIFI);
        // With neither box saved, auto offline is on for Wi-Fi and off for mobile, while images
        // load on Wi-Fi, mobile and Ethernet.
        assertTrue(monitor.isAutoOffline());
        assertTrue(monitor.shouldLoadImages());
        connect(ConnectivityManager.TYPE_MOBILE);
        assertFalse(monitor.isAutoOffline());
        assertTrue(monitor.shouldLoadImages());
        connect(ConnectivityManager.TYPE_ETHERNET);
        assertTrue(monitor.isConnected());
        assertTrue(monitor.shouldLoadImages());

        // Both boxes are saved as false, and each check reconnects after the commit: Wi-Fi no
        // longer turns on auto offline, and mobile no longer loads images.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("auto_offline_checkbox", false).putBoolean("download_images_checkbox", false).commit();
        connect(ConnectivityManager.TYPE_WIFI);
        assertFalse(monitor.isAutoOffline());
        connect(ConnectivityManager.TYPE_MOBILE);
        assertFalse(monitor.shouldLoadImages());
    }
}
