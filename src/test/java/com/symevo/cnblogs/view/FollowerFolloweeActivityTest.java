/*
 * Drives FollowerFolloweeActivity against a CnblogsStubServer that is routed in as proxy. The
 * activity opens with a blog name and a tab index, and the two FollowListFragment pages in its
 * pager load their lists. The follower list then pages in more rows through its footer, and
 * tapping a row must start UserHomeActivity with that row's url and author. The server is stopped
 * in a finally block, so a failed assertion does not leave it running for later tests.
 */
package com.symevo.cnblogs.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.Wait;
import com.symevo.cnblogs.bean.BlogSummary;
import com.symevo.cnblogs.stub.CnblogsStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FollowerFolloweeActivityTest {

    @Test
    public void listsFollowersByPageAndFolloweesAndATapOpensTheUsersHome() throws Exception {
        CnblogsStubServer server = CnblogsStubServer.start().useAsProxy();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowerFolloweeActivity.class)
                    .putExtra("blogapp", "alice").putExtra("tab_index", 1);
            FollowerFolloweeActivity activity = Robolectric.buildActivity(FollowerFolloweeActivity.class, intent).setup().visible().get();
            // The tab_index of 1 from the intent must select the second pager page.
            assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
            FollowListFragment followers = null, followees = null;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Every fragment in the manager is cast to FollowListFragment, and the isFollowee
                // flag tells the followee list from the follower list.
                if (((FollowListFragment) f).isFollowee) followees = (FollowListFragment) f; else followers = (FollowListFragment) f;
            }
            // Copied into final locals so the lambdas below can read them.
            final FollowListFragment first = followers, second = followees;
            // Both lists load their first page on their own, and the test expects 10 follower rows
            // and 4 followee rows.
            Wait.until(() -> first.followerAdapter.getCount() == 10 && second.followerAdapter.getCount() == 4);
            first.footerLoader.getView().findViewById(R.id.tv_load_more).performClick();
            // One load-more click grows the followers from 10 to 12, so the second page adds 2
            // rows.
            Wait.until(() -> first.followerAdapter.getCount() == 12);

            BlogSummary row = first.followerAdapter.getFollower(0);
            // Clicking position 0 must open the home of the first adapter item, which was read
            // into row just before.
            first.getListView().performItemClick(null, 0, 0);
            Intent home = shadowOf(activity).getNextStartedActivity();
            assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
            // The home intent carries the row's url under the name extra and its author under
            // title.
            assertEquals(row.url, home.getStringExtra("name"));
            assertEquals(row.author, home.getStringExtra("title"));
        } finally {
            server.stop();
        }
    }
}
