package com.symevo.cnblogs.view;

import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;

import com.symevo.cnblogs.util.AppUtils;

/**
 * Listener of the home screen's side panel: the soft keyboard goes away when the menu opens.
 */
public class PanelSlideAdapter extends SlidingPaneLayout.SimplePanelSlideListener {
    private final HomeActivity activity;

    public PanelSlideAdapter(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPanelOpened(View panel) {
        AppUtils.hideKeyboard(activity, panel);
    }
}
