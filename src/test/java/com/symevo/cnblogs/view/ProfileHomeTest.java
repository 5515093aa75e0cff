/*
 * Opens ProfileHome for a saved user profile with a cookie stored, against a CnblogsStubServer. It
 * checks the ProfileFragment header's follower and followee counts, join time and name, and the
 * post list. Tapping the counts starts FollowerFolloweeActivity with the blog name, using tab
 * index 0 for followers and 1 for followees. After the cookie preferences are cleared, the same
 * tap starts nothing and shows an alert dialog instead.
 */
package com.symevo.cnblogs.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.Wait;
import com.symevo.cnblogs.bean.User;
import com.symevo.cnblogs.stub.CnblogsStubServer;
import com.symevo.cnblogs.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileHomeTest {

    @Test
    public void showsCountsJoinTimeAndPostsAndOpensTheFollowTabs() throws Exception {
        CnblogsStubServer server = CnblogsStubServer.start().useAsProxy();
        try {
            Context app = RuntimeEnvironment.getApplication();
            User user = new User();
            user.blogApp = "alice";
            user.nickname = "Alice Wang";
            user.userId = "1001";
            // Saved before the activity is built, so the profile is in place when the screen
            // starts.
            AppUtils.saveUserProfile(app, user);
            // With this cookie key set, the count taps open the follow screen; clearing the same
            // preferences further down makes them show a dialog instead.
            app.getSharedPreferences("cookie", Context.MODE_PRIVATE).edit().putString(".DottextCookie", "c").commit();
            ProfileHome activity = Robolectric.buildActivity(ProfileHome.class).setup().get();
            final ProfileFragment fragment = (ProfileFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
            final TextView followers = (TextView) fragment.headerView.findViewById(R.id.tv_followers);
            final TextView followees = (TextView) fragment.headerView.findViewById(R.id.tv_followees);
            final TextView joinTime = (TextView) fragment.headerView.findViewById(R.id.tv_join_time);
            // The counts are matched by prefix only, and the post list must reach 5 items.
            Wait.until(() -> followers.getText().toString().startsWith("12") && fragment.adapter.getCount() == 5);
            assertTrue(followees.getText().toString().startsWith("4"));
            // The join time must start with a digit and end with the two fixed words separated by
            // whitespace; (?s) lets the dot match line breaks in between.
            assertTrue(joinTime.getText().toString().matches("(?s)\\d.*个月\\s园龄"));
            assertEquals("Alice Wang", ((TextView) fragment.headerView.findViewById(R.id.tv_user_name)).getText().toString());

            followers.performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(FollowerFolloweeActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(0, intent.getIntExtra("tab_index", -1));
            assertEquals("alice", intent.getStringExtra("blogapp"));
            followees.performClick();
            assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("tab_index", -1));

            app.getSharedPreferences("cookie", Context.MODE_PRIVATE).edit().clear().commit();
            followers.performClick();
            // A null result means no activity was started for this tap.
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            server.stop();
        }
    }
}
