/*
 * Drives the ProfileMenuFragment inside HomeActivity through login and logout. It starts with the
 * placeholder name, saves a user profile, allows images on the mobile network that Robolectric
 * reports, and sends the login local broadcast. The header must then show the name, the age text
 * and a bitmap avatar fetched through the CnblogsStubServer. Each of the first six menu rows must
 * start its screen, with the fourth row carrying the blog name and tab 0. Clearing the user data
 * and sending the logout broadcast must restore the placeholder texts, drop the avatar bitmap and
 * empty the blog name stored on that row.
 */
package com.symevo.cnblogs.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.Wait;
import com.symevo.cnblogs.bean.User;
import com.symevo.cnblogs.stub.CnblogsStubServer;
import com.symevo.cnblogs.util.AppUtils;
import com.symevo.cnblogs.util.NetworkMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileMenuFragmentTest {

    @Test
    public void headerShowsTheUserEntriesOpenTheirScreensAndLogoutResets() throws Exception {
        CnblogsStubServer server = CnblogsStubServer.start().useAsProxy();
        try {
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            final ProfileMenuFragment menu = (ProfileMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
            // Before login the name shows its placeholder text.
            assertEquals("昵称", menu.mName.getText().toString());
            User user = new User();
            user.blogApp = "alice";
            user.nickname = "Alice Wang";
            user.userId = "1001";
            AppUtils.saveUserProfile(activity, user);
            // mobile data (Robolectric's network) loads images only with this box checked
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("download_images_checkbox", true).commit();
            // Refreshed after the preference is written, so the monitor reads the new setting.
            NetworkMonitor.getInstance().refreshNetworkInfo(activity);
            // Sent through LocalBroadcastManager, so only receivers registered with that manager
            // get it.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.symevo.cnblogs.cache.action.LOGIN_SUCCESS"));
            // Both the age text and the avatar bitmap must be in place before the checks go on.
            Wait.until(() -> menu.mAge.getText().toString().startsWith("园龄：") && menu.mAvatar.getDrawable() instanceof BitmapDrawable);
            assertEquals("Alice Wang", menu.mName.getText().toString());

            // Listed in menu order, so entry i is expected when list position i is clicked.
            Class<?>[] screens = {EditPostActivity.class, ProfileHome.class, CollectionsActivity.class,
                    FollowerFolloweeActivity.class, BloggerRankActivity.class, SettingCompactActivity.class};
            ListView list = menu.getListView();
            for (int i = 0; i < screens.length; i++) {
                list.performItemClick(null, i, i);
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertEquals(screens[i].getName(), started.getComponent().getClassName());
                // Only the follow row, at index 3, carries extras to check.
                if (i == 3) {
                    assertEquals("alice", started.getStringExtra("blogapp"));
                    assertEquals(0, started.getIntExtra("tab_index", -1));
                }
            }

            AppUtils.clearUserData(activity);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.symevo.cnblogs.cache.action.LOGOUT"));
            // Idling the main looper runs any tasks the logout handling posted before the header
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("昵称", menu.mName.getText().toString());
            assertEquals("园龄", menu.mAge.getText().toString());
            assertFalse(menu.mAvatar.getDrawable() instanceof BitmapDrawable);
            // The follow row's blog name is reset to an empty string, not removed, so getString
            // returns a non-null value here.
            assertTrue(menu.menuAdapter.getMenuItem(3).extras.getString("blogapp").isEmpty());
        } finally {
            server.stop();
        }
    }
}
