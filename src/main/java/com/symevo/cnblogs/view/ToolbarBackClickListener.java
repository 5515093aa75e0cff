/*
 * Finishes the activity it was built with on any click, so tapping the view it is set on closes
 * that activity.
 */
package com.symevo.cnblogs.view;

import android.app.Activity;
import android.view.View;

/**
 * The toolbar's back arrow closes the activity.
 */
class ToolbarBackClickListener implements View.OnClickListener {

    private final Activity activity;

    ToolbarBackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
