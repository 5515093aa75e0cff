package com.symevo.cnblogs.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.symevo.cnblogs.cache.CacheManager;

/**
 * Applies the settings screen's two offline check boxes: "auto_offline_checkbox" (cache the
 * listed bodies on wifi) and "download_images_checkbox" (images on mobile data).
 */
public class OfflineManager {

    private static final OfflineManager instance = new OfflineManager();

    public static OfflineManager getInstance() {
        return instance;
    }

    /**
     * The auto offline box, on when never set, as NetworkMonitor reads it.
     */
    public static boolean readSettings(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_offline_checkbox", true);
    }

    /**
     * CacheManager keeps the auto offline box; NetworkMonitor derives both of its flags from the two
     * boxes for the network now active.
     */
    public void apply(Context context, boolean autoOffline) {
        CacheManager.setOfflineOn(context, autoOffline);
        NetworkMonitor.getInstance().refreshNetworkInfo(context);
    }
}
