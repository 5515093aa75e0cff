/*
 * Preference screen built from the general and about XML resources. The two offline checkboxes and
 * the version entry share onPreferenceClick; night mode, feedback, rating and cache clearing each
 * get their own listener. findPreference results are used without null checks, so every key used
 * here must exist in those resources.
 */
package com.symevo.cnblogs.view;

import android.app.Activity;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.util.AppUtils;
import com.symevo.cnblogs.util.OfflineManager;

public class SettingFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        addPreferencesFromResource(R.xml.pref_general);
        addPreferencesFromResource(R.xml.pref_about);
        findPreference("auto_offline_checkbox").setOnPreferenceClickListener(this);
        findPreference("download_images_checkbox").setOnPreferenceClickListener(this);
        Preference preference = findPreference("version_code");
        preference.setSummary(getString(R.string.pref_description_version, AppUtils.getVersionName(getActivity())));
        preference.setOnPreferenceClickListener(this);
        ((CheckBoxPreference) findPreference("is_night_mode_on")).setOnPreferenceChangeListener(new NightModeChangeListener(this));
        findPreference("feedback").setOnPreferenceClickListener(new FeedbackClickListener(this));
        findPreference("rate_app").setOnPreferenceClickListener(new RateAppClickListener(this));
        findPreference("clear_cache_data").setOnPreferenceClickListener(new ClearCacheClickListener(this));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if ("auto_offline_checkbox".equals(key)
                || "download_images_checkbox".equals(key)) {
            OfflineManager manager = OfflineManager.getInstance();
            Activity activity = getActivity();
            // Reads the saved settings again after either checkbox is clicked and applies them, so
            // offline and image-download changes take effect at once.
            manager.apply(activity, OfflineManager.readSettings(activity));
        } else if ("version_code".equals(key)) {
            // Tapping the version entry runs the Umeng update check.
            com.umeng.update.UmengUpdateAgent.update(getActivity());
        }
        // Returning false lets the framework continue its own click handling.
        return false;
    }
}
