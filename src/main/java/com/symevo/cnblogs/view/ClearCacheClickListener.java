/*
 * Settings preference that clears the caches through CacheManager when clicked.
 */
package com.symevo.cnblogs.view;

import android.preference.Preference;

import com.symevo.cnblogs.cache.CacheManager;

/**
 * Empties both the temp and the offline cache.
 */
class ClearCacheClickListener implements Preference.OnPreferenceClickListener {

    private final SettingFragment fragment;

    ClearCacheClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Runs on the click thread.
        CacheManager.clearAll();
        // Returning true marks the click as handled.
        return true;
    }
}
