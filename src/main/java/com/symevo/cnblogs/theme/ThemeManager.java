/*
 * Broadcasts and receives day/night theme changes inside the app through LocalBroadcastManager,
 * and reads the saved mode from default shared preferences. sendThemeMode packs the mode as an int
 * extra on ACTION_THEME_CHANGED. A ThemeReceiver registered with registerThemeReceiver unpacks it
 * and hands it to onThemeChanged. A receiver only sees broadcasts sent after it is registered, and
 * must be unregistered with the same instance.
 */
package com.symevo.cnblogs.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.symevo.cnblogs.util.Logger;

public class ThemeManager {

    public static  String ACTION_THEME_CHANGED = "com.symevo.cnblogs.ACTION_THEME_CHANGED";
    private static final String EXTRA_MODE = "mode";

    private ThemeManager() {
    }

    public interface ThemeMode {
        int DAY_MODE = 0;
        int NIGHT_MODE = 1;
    }

    public static void registerThemeReceiver(Context context, ThemeReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_THEME_CHANGED));
    }

    /**
     * Any exception is caught and only passed to Logger, so callers never learn that an unregister
     * failed.
     */
    public static void unregisterThemeReceiver(Context context, ThemeReceiver receiver) {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Exception e) {
            Logger.debug("unregister theme listener failed");
        }

    }

    /**
     * Reaches only receivers registered through LocalBroadcastManager in this process, not
     * system-wide receivers.
     */
    public static void sendThemeMode(Context context, int mode) {
        Intent intent = new Intent(ACTION_THEME_CHANGED);
        intent.putExtra(EXTRA_MODE, mode);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Falls back to DAY_MODE when the "is_night_mode_on" preference is absent or reading it
     * throws.
     */
    public static int getThemeMode(Context context) {
        int mode = ThemeMode.DAY_MODE;
        try {
            boolean isNightMode = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_night_mode_on", false);
            mode = isNightMode ? ThemeMode.NIGHT_MODE : ThemeMode.DAY_MODE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mode;
    }

    public static abstract class ThemeReceiver extends BroadcastReceiver {

        /**
         * Subclasses override this to ignore broadcasts; returning false skips onThemeChanged
         * entirely.
         */
        public boolean shouldReceive() {
            return true;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_THEME_CHANGED.equals(intent.getAction()) && shouldReceive()) {
                // A broadcast without the extra is treated as DAY_MODE.
                int mode = intent.getIntExtra(EXTRA_MODE, ThemeMode.DAY_MODE);
                onThemeChanged(mode);
            }
        }

        public abstract void onThemeChanged(int mode);

    }
}
