/*
 * Builds a market details URI from the running package name and starts an ACTION_VIEW intent for
 * it from the owning fragment. Returning true marks the click as handled.
 */
package com.symevo.cnblogs.view;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the app's page in the market app.
 */
class RateAppClickListener implements Preference.OnPreferenceClickListener {

    private final SettingFragment fragment;

    RateAppClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Uri uri = Uri.parse("market://details?id=" + fragment.getActivity().getPackageName());
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }
}
