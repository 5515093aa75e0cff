/*
 * Applies the stored day or night theme before the activity builds its window, and keeps it in
 * step with later theme switches. onCreate reads the mode from ThemeManager, picks a style through
 * overridable getters, and registers a receiver that onDestroy unregisters. When the receiver
 * reports day or night mode, the activity is recreated, or restarted through getActivityClass if
 * recreation is unavailable or throws. Resume and pause report page start and end to Umeng
 * analytics under the class name, and the home action finishes the activity.
 */
package com.symevo.cnblogs.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.theme.ThemeManager;
import com.symevo.cnblogs.util.Logger;
import com.umeng.analytics.MobclickAgent;

/**
 * activities which support theme management should extend this activity
 */
public class BaseActivity extends android.support.v7.app.AppCompatActivity {

    protected int themeIndex = 0;
    protected boolean themeChanged = true;
    /**
     * A mode other than day or night only updates the two fields and leaves the activity as it is.
     */
    private ThemeManager.ThemeReceiver themeListener = new ThemeManager.ThemeReceiver() {
        @Override
        public void onThemeChanged(int index) {
            themeChanged = true;
            themeIndex = index;
            switch (index) {
                case ThemeManager.ThemeMode.DAY_MODE:
                case ThemeManager.ThemeMode.NIGHT_MODE:
                    // recreate() is available from API 11
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        try {
                            recreate();
                            // On success this break leaves the switch; if recreate() throws,
                            // control falls through to the restart below.
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.debug("failed recreate, " + e.getMessage());
                        }
                    }
                    // otherwise finish the activity and start it again
                    Intent intent = new Intent(BaseActivity.this, getActivityClass());
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Style for day mode; subclasses override this and getDarkThemeRes() to supply their own
     * styles.
     */
    protected int getBlueThemeRes() {
        return R.style.Theme_Blue;
    }

    protected int getDarkThemeRes() {
        return R.style.Theme_Dark;
    }

    /**
     * Shows the home button as up; the home item finishes the activity.
     */
    protected void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void setupWindow() {
        setupActionBar();
    }

    /**
     * Target class for the restart and the page name reported to analytics; defaults to the
     * runtime class.
     */
    public Class<?> getActivityClass() {
        return this.getClass();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to come before super.onCreate so the style is in effect when the window is
        // set up. A mode matching neither case keeps the manifest theme.
        themeIndex = ThemeManager.getThemeMode(this);
        switch (themeIndex) {
            case ThemeManager.ThemeMode.DAY_MODE:
                setTheme(getBlueThemeRes());
                break;
            case ThemeManager.ThemeMode.NIGHT_MODE:
                setTheme(getDarkThemeRes());
                break;
        }
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy so the receiver does not outlive the
        // activity.
        ThemeManager.registerThemeReceiver(this, themeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Class.toString() prefixes the name with "class ", and that text is the page name; it
        // must match the name passed to onPageEnd in onPause.
        MobclickAgent.onPageStart(getActivityClass().toString());
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                // Any item other than home goes to the superclass, and its result is returned.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getActivityClass().toString());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThemeManager.unregisterThemeReceiver(this, themeListener);
    }
}
