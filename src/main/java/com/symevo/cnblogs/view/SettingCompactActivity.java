/*
 * Settings screen: supplies the no-title-bar dark and blue themes to BaseActivity, loads the
 * settings layout, and gives the toolbar a ToolbarBackClickListener for its navigation button and
 * the settings title.
 */
package com.symevo.cnblogs.view;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.symevo.cnblogs.R;

public class SettingCompactActivity extends BaseActivity {

    @Override
    protected final int getDarkThemeRes() {
        return R.style.Theme_Dark_NoTitleBar;
    }

    @Override
    protected final int getBlueThemeRes() {
        return R.style.Theme_Blue_NoTitleBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new ToolbarBackClickListener(this));
        toolbar.setTitle(R.string.title_activity_settings);
    }

}
