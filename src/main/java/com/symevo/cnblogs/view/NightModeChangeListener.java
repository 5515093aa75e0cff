package com.symevo.cnblogs.view;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.symevo.cnblogs.theme.ThemeManager;

/**
 * Saves the night mode box before the theme goes out, so the activities that recreate on the
 * broadcast read the new mode.
 */
class NightModeChangeListener implements Preference.OnPreferenceChangeListener {

    private final SettingFragment fragment;

    NightModeChangeListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Context context = fragment.getActivity();
        boolean night = (Boolean) newValue;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_night_mode_on", night).commit();
        ThemeManager.sendThemeMode(context, night ? ThemeManager.ThemeMode.NIGHT_MODE : ThemeManager.ThemeMode.DAY_MODE);
        return true;
    }
}
