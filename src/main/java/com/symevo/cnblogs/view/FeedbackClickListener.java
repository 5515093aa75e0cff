/*
 * Opens a chooser over an ACTION_SEND intent of type message/rfc822, titled with the tapped
 * preference's title, so the user picks a mail app. The owning SettingFragment supplies the
 * context and starts the chooser.
 */
package com.symevo.cnblogs.view;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.util.AppUtils;

/**
 * Sends the feedback as a message with the app's version in the subject.
 */
class FeedbackClickListener implements Preference.OnPreferenceClickListener {

    private final SettingFragment fragment;

    FeedbackClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Context context = fragment.getActivity();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        // The subject joins title, app name and version with spaces: a title Feedback, a name
        // Blogs and a version 1.2 give Feedback Blogs v1.2.
        intent.putExtra(Intent.EXTRA_SUBJECT, preference.getTitle() + " " + context.getString(R.string.app_name) + " v" + AppUtils.getVersionName(context));
        fragment.startActivity(Intent.createChooser(intent, preference.getTitle()));
        return true;
    }
}
