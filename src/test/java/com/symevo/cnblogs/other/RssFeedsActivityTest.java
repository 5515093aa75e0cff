/*
 * Runs RssFeedsActivity against the stub server and checks the list built from the home feed and
 * what a tap on an entry starts. The server is stopped in finally, so a failed assertion cannot
 * leave it running.
 */
package com.symevo.cnblogs.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.symevo.cnblogs.Wait;
import com.symevo.cnblogs.stub.CnblogsStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RssFeedsActivityTest {

    @Test
    public void listsTheFeedEntriesAndATapOpensTheEntryLink() throws Exception {
        CnblogsStubServer server = CnblogsStubServer.start().useAsProxy();
        try {
            RssFeedsActivity activity = Robolectric.buildActivity(RssFeedsActivity.class).setup().get();
            ListView list = activity.getListView();
            // The adapter fills after the request returns, so the test waits for entries before it
            // counts them.
            Wait.until(() -> list.getAdapter().getCount() > 0);
            // page 1 (20 entries) of the home feed, newest first
            assertEquals(20, list.getAdapter().getCount());
            // Row 0 is built straight from the adapter; its title sits in the platform text1 view.
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("写在博客三周年", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

            // The tap must hand the entry link to an ACTION_VIEW intent, not to one of the app's
            // own screens.
            list.performItemClick(row, 0, list.getAdapter().getItemId(0));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("http://www.cnblogs.com/alice/p/4512327.html", intent.getDataString());
        } finally {
            server.stop();
        }
    }
}
