/*
 * Opens BloggerRankActivity against the stub server and checks the ranked list in its bloggers
 * fragment and the screen that a tap on a blogger opens.
 */
package com.symevo.cnblogs.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.Wait;
import com.symevo.cnblogs.pojo.BloggerItem;
import com.symevo.cnblogs.stub.CnblogsStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BloggerRankActivityTest {

    @Test
    public void listsRankedBloggersAndATapOpensTheBloggersHome() throws Exception {
        CnblogsStubServer server = CnblogsStubServer.start().useAsProxy();
        try {
            BloggerRankActivity activity = Robolectric.buildActivity(BloggerRankActivity.class).setup().get();
            final BloggersFeedFragment fragment = (BloggersFeedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.bloggers_fragment);
            // The adapter is null until the data arrives, so the wait checks that first, then for
            // all 14 entries in rank order.
            Wait.until(() -> fragment.adapter != null && fragment.adapter.getCount() == 14);
            assertEquals("alice", ((BloggerItem) fragment.adapter.getItem(0)).getBlogapp());
            assertEquals("bob", ((BloggerItem) fragment.adapter.getItem(1)).getBlogapp());

            // The click passes a null view at position 1 with id 1. The started intent must target
            // UserHomeActivity and carry that blogger's blogapp under "name".
            fragment.getListView().performItemClick(null, 1, 1);
            Intent home = shadowOf(activity).getNextStartedActivity();
            assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
            assertEquals("bob", home.getStringExtra("name"));
        } finally {
            server.stop();
        }
    }
}
