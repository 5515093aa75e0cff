/*
 * Opens SettingCompactActivity, finds rows of its SettingFragment by preference key and taps them,
 * idling the main looper after each tap so posted work has run. The tests cover the version
 * summary and the toolbar back button, and clearing the temp and offline caches. They check the
 * feedback chooser and market rate intents, and night mode recreating both the settings screen and
 * an open SimpleWebView with dark themes and a night page, then back again. They also check the
 * offline and image checkboxes feeding NetworkMonitor. dialogTheme reads which dialog style the
 * current theme assigns to shareDialog, which tells day mode from night mode.
 */
package com.symevo.cnblogs.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.cache.CacheManager;
import com.symevo.cnblogs.stub.CnblogsStubServer;
import com.symevo.cnblogs.util.NetworkMonitor;
import com.symevo.cnblogs.util.WebViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

import static com.symevo.cnblogs.util.NetworkMonitorTest.connect;

@RunWith(RobolectricTestRunner.class)
public class SettingCompactActivityTest {

    /**
     * Used for the preferences and for reading started intents through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Runs every task queued on the main looper, so handlers posted by setup or by a click
        // have finished before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<SettingCompactActivity> open() {
        ActivityController<SettingCompactActivity> controller = Robolectric.buildActivity(SettingCompactActivity.class).setup();
        // Idling after setup lets work posted during creation run before a test touches the
        // screen.
        idle();
        return controller;
    }

    private static SettingFragment fragment(SettingCompactActivity activity) {
        // The settings fragment is a platform fragment, so it is found through getFragmentManager
        // rather than the support manager.
        return (SettingFragment) activity.getFragmentManager().findFragmentById(R.id.setting_fragment);
    }

    /** Taps the list row of the preference with this key. */
    private static void click(SettingCompactActivity activity, String key) {
        ListView list = fragment(activity).getListView();
        // The adapter holds Preference items in screen order, and the first row whose key equals
        // the argument is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // A key with no matching row fails the test, with the key as the message.
        throw new AssertionError(key);
    }

    private static int dialogTheme(android.app.Activity activity) {
        TypedValue value = new TypedValue();
        // Passing true follows references, so resourceId is the style the attribute finally points
        // to; it stays 0 if the theme lacks the attribute.
        activity.getTheme().resolveAttribute(R.attr.shareDialog, value, true);
        return value.resourceId;
    }

    @Test
    public void versionRowShowsVersionAndBackCloses() {
        SettingCompactActivity activity = open().get();
        // The summary carries the version name. Tapping the row afterwards must start nothing and
        // must not finish the screen.
        assertEquals("当前版本 3.1.1", fragment(activity).findPreference("version_code").getSummary().toString());
        click(activity, "version_code");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearCacheEmptiesBothCachesAndFeedbackAndRateOpenIntents() {
        // One entry goes to the temp cache and one to the offline cache, so clearing is shown to
        // cover both; the test expects readCache to return an empty string for a cleared entry.
        CacheManager.saveTemp("http://a/1", new ByteArrayInputStream("one".getBytes()), null);
        CacheManager.saveOffline("http://a/2", new ByteArrayInputStream("two".getBytes()), null);
        SettingCompactActivity activity = open().get();
        click(activity, "clear_cache_data");
        assertEquals("", CacheManager.readCache("http://a/1"));
        assertEquals("", CacheManager.readCache("http://a/2"));
        // A save after clearing must still be readable, so clearing leaves the cache usable.
        CacheManager.saveTemp("http://a/3", new ByteArrayInputStream("three".getBytes()), null);
        assertEquals("three", CacheManager.readCache("http://a/3"));

        click(activity, "feedback");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent under EXTRA_INTENT, which is how
        // Intent.createChooser builds it.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains("3.1.1"));
        click(activity, "rate_app");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.symevo.cnblogs", view.getDataString());
    }

    /** The page the reader's web view loaded last. */
    private static String page(SimpleWebView reader) {
        // SimpleWebView's web view is the first child of the content view, and its shadow records
        // the last URL loaded.
        return shadowOf((WebView) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void nightModeRecreatesOpenActivitiesDarkAndBack() throws Exception {
        // The app's LocalBroadcastManager is a static singleton Robolectric does not reset: activities
        // earlier test classes left undestroyed are still registered there, and recreating their stale
        // windows fails. Start from a fresh one so only this test's activities get the theme.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // mInstance is the support library's private singleton field; setting it to null makes the
        // next getInstance build a fresh manager.
        instance.setAccessible(true);
        instance.set(null, null);
        CnblogsStubServer server = CnblogsStubServer.start().useAsProxy();
        try {
            // The reader opens in day mode on the index page before night mode is turned on.
            ActivityController<SimpleWebView> reader = Robolectric.buildActivity(SimpleWebView.class,
                    new Intent(app, SimpleWebView.class).putExtra("postId", "1").putExtra("title", "t").putExtra("header", "h")).setup();
            assertEquals(WebViewUtils.INDEX_PAGE_URL, page(reader.get()));
            ActivityController<SettingCompactActivity> controller = open();
            SettingCompactActivity day = controller.get();
            // In day mode shareDialog resolves to the light dialog style.
            assertEquals(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_Dialog, dialogTheme(day));

            // Tapping the checkbox recreates the activity, so the controller now holds a new
            // instance.
            click(day, "is_night_mode_on");
            SettingCompactActivity night = controller.get();
            // assertNotSame shows the screen was recreated rather than restyled in place.
            assertNotSame(day, night);
            assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_night_mode_on", false));
            assertEquals(android.support.v7.appcompat.R.style.Theme_AppCompat_Dialog, dialogTheme(night));
            assertEquals(android.support.v7.appcompat.R.style.Theme_AppCompat_Dialog, dialogTheme(reader.get()));
            // The recreated settings screen has no support action bar, while the reader still has
            // its own.
            assertNull(night.getSupportActionBar());
            assertNotNull(reader.get().getSupportActionBar());
            // The reader reloads its night page from the asset base.
            assertEquals(WebViewUtils.ASSET_BASE_URL + "index-night.html", page(reader.get()));

            // Toggling again returns both screens to the light style and the reader to the day
            // index page.
            click(night, "is_night_mode_on");
            assertEquals(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_Dialog, dialogTheme(controller.get()));
            assertEquals(WebViewUtils.INDEX_PAGE_URL, page(reader.get()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void offlineBoxesApplyToNetworkMonitor() {
        NetworkMonitor monitor = NetworkMonitor.getInstance();
        // connect is the helper from NetworkMonitorTest, called here with the Wi-Fi type before
        // the screen opens.
        connect(ConnectivityManager.TYPE_WIFI);
        SettingCompactActivity activity = open().get();
        // On Wi-Fi auto offline starts on, and each tap on its checkbox flips both the monitor and
        // CacheManager's offline flag.
        assertTrue(monitor.isAutoOffline());
        click(activity, "auto_offline_checkbox");
        assertFalse(monitor.isAutoOffline());
        assertFalse(CacheManager.isOfflineOn(app));
        click(activity, "auto_offline_checkbox");
        assertTrue(monitor.isAutoOffline());
        assertTrue(CacheManager.isOfflineOn(app));

        // On mobile, images load while the image checkbox is on, and one tap turns them off.
        connect(ConnectivityManager.TYPE_MOBILE);
        assertTrue(monitor.shouldLoadImages());
        click(activity, "download_images_checkbox");
        assertFalse(monitor.shouldLoadImages());
    }
}
