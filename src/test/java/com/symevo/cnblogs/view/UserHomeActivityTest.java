package com.symevo.cnblogs.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.Wait;
import com.symevo.cnblogs.stub.CnblogsStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserHomeActivityTest {

    @Test
    public void showsTheHeaderAndTheUsersPosts() throws Exception {
        CnblogsStubServer server = CnblogsStubServer.start().useAsProxy();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class)
                    .putExtra("name", "bob").putExtra("title", "Bob Li");
            UserHomeActivity activity = Robolectric.buildActivity(UserHomeActivity.class, intent).setup().get();
            final UserBlogListFragment fragment = (UserBlogListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
            Wait.until(() -> fragment.adapter != null && fragment.adapter.getCount() == 4);
            assertEquals(10, fragment.pageSize);
            assertEquals("Bob Li", activity.getTitle().toString());
            assertEquals("Bob Li", ((TextView) fragment.headerView.findViewById(R.id.tv_user_name)).getText().toString());
            assertEquals(activity.getString(R.string.post_count, 4), ((TextView) fragment.headerView.findViewById(R.id.tv_post_count)).getText().toString());
            assertEquals(activity.getString(R.string.user_home, "http://www.cnblogs.com/bob/"),
                    ((TextView) fragment.headerView.findViewById(R.id.tv_home_link)).getText().toString());
        } finally {
            server.stop();
        }
    }
}
