/*
 * Main screen: shows HomeFragment inside a slide panel, stays registered with the event bus from
 * create to destroy, and answers HomeListener menu actions. Action 0 toggles the panel and action
 * 1 returns a MenuFactory. A true "login" intent extra opens LoginActivity on top of it at start.
 */
package com.symevo.cnblogs.view;

import android.content.Intent;
import android.os.Bundle;

import com.symevo.cnblogs.LoginActivity;
import com.symevo.cnblogs.R;
import com.symevo.cnblogs.callback.HomeListener;
import com.symevo.cnblogs.util.BusProvider;

import net.symevo.support.widget.CustomSlidePanelLayout;

public class HomeActivity extends BaseActivity implements HomeListener {


    /**
     * Picks the no-title-bar variants of the dark and blue themes.
     */
    @Override
    protected final int getDarkThemeRes() {
        return R.style.Theme_Dark_NoTitleBar;
    }

    @Override
    protected final int getBlueThemeRes() {
        return R.style.Theme_Blue_NoTitleBar;
    }

    CustomSlidePanelLayout slidePanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        slidePanel = (CustomSlidePanelLayout) findViewById(R.id.panel_layout);
        final PanelSlideAdapter adapter = new PanelSlideAdapter(this);
        slidePanel.setPanelSlideListener(adapter);
        // Registered here on every create; onDestroy unregisters and swallows any exception from
        // that call.
        BusProvider.getInstance().register(this);
        String arch = System.getProperty("os.arch");
        // The update check runs only when os.arch starts with "arm" or "ARM"; any other
        // architecture, such as x86, skips it.
        if (arch.startsWith("arm") || arch.startsWith("ARM")) {
            com.umeng.update.UmengUpdateAgent.update(this);
        }
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // HomeFragment, which is kept instead of being replaced by a new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, new HomeFragment()).commit();
        }

        if (null != getIntent() && getIntent().getBooleanExtra("login", false)) {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    public final Object handleMenuAction(int action) {
        // Every action other than 1, including 0, returns a fresh plain Object; only action 1
        // returns a MenuFactory.
        switch (action) {
            case 0:
                // toggle the slide panel
                if (slidePanel.isOpen()) {
                    slidePanel.closePane();
                } else {
                    slidePanel.openPane();
                }
                break;
            case 1:
                return new MenuFactory(this);
        }
        return new Object();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
