package com.symevo.cnblogs.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.theme.ThemeManager;
import com.symevo.cnblogs.util.Logger;
import com.umeng.a.c_2;

/**
 * activities which support theme management should extend this activity
 */
public class ThemedActivity extends android.support.v7.a.b {

    /**
     * 0 selects Theme_Blue and 1 selects Theme_Dark. Any other value leaves the theme unchanged.
     */
    protected int themeIndex = 0;
    protected boolean themeChanged = true;
    private ThemeManager.ThemeReceiver themeListener = new ThemeManager.ThemeReceiver() {
        @Override
        public void onThemeChanged(int index) {
            themeChanged = true;
            themeIndex = index;
            // Only indices 0 and 1 rebuild the activity. Other values just record the index.
            switch (index) {
                case 0:
                case 1:
                    // recreate() is available from API 11
                    if (Build.VERSION.SDK_INT >= 11) {
                        try {
                            recreate();
                            // This break is reached only when recreate() returns normally. An
                            // exception falls through to the restart path below.
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.debug("failed recreate, " + e.getMessage());
                        }
                    }
                    // otherwise finish the activity and start it again
                    Intent intent = new Intent(ThemedActivity.this, getActivityClass());
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    public Class<?> getActivityClass() {
        return this.getClass();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate for the theme to apply to the views it creates.
        themeIndex = ThemeManager.getThemeMode(this);
        switch (themeIndex) {
            case 0:
                setTheme(R.style.Theme_Blue);
                break;
            case 1:
                setTheme(R.style.Theme_Dark);
                break;
        }
        super.onCreate(savedInstanceState);
        ThemeManager.registerThemeReceiver(this, themeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        c_2.a(getActivityClass().toString());
        c_2.b(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        c_2.b(getActivityClass().toString());
        c_2.a(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the listener does not outlive the activity.
        ThemeManager.unregisterThemeReceiver(this, themeListener);
    }
}
