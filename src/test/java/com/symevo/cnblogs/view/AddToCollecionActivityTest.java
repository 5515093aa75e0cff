/*
 * Fills in AddToCollecionActivity for a signed-in user and checks both outcomes of submitting. On
 * success the form closes and the link comes first in CollectionsActivity with every field intact.
 * On refusal the form stays open and shows the server's message. start and the stub server come
 * from the ServerActivities base class.
 */
package com.symevo.cnblogs.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.Wait;
import com.symevo.cnblogs.bean.WzLinkItem;
import com.symevo.cnblogs.rest.AuthService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddToCollecionActivityTest extends ServerActivities {
    /**
     * Signs in before the activity starts, so the form opens with a session. url and title go in
     * as extras, and url may be null.
     */
    AddToCollecionActivity form(String url, String title) {
        AuthService.login(RuntimeEnvironment.getApplication(), "alice", "alice123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddToCollecionActivity.class)
                .putExtra("url", url).putExtra("title", title);
        return start(AddToCollecionActivity.class, intent);
    }

    @Test
    public void aCollectedLinkClosesTheFormAndShowsInMyCollections() throws Exception {
        // quotes and a backslash in the fields must reach the server as they are
        String title = "He said \"hi\" \\ bye";
        // The ampersand, quotes and backslash test that the fields are escaped on the way to the
        // server and come back exactly.
        AddToCollecionActivity activity = form("http://example.com/q?a=1&b=\"2\"", title);
        activity.mTagView.setText("测试");
        activity.mSummaryView.setText("line \"one\"");
        activity.mConfirmBtn.performClick();
        // Submitting is asynchronous; the activity finishing itself marks success, and the success
        // toast must follow.
        Wait.until(activity::isFinishing);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        CollectionsActivity list = start(CollectionsActivity.class, null);
        // A fresh sign-in lists three links in CollectionsActivityTest. Four here means the new
        // one was added, and it must come first.
        Wait.until(() -> list.mListView.getCount() == 4);
        WzLinkItem item = (WzLinkItem) list.mListView.getItemAtPosition(0);
        assertEquals(title, item.title);
        assertEquals("http://example.com/q?a=1&b=\"2\"", item.url);
        assertEquals("line \"one\"", item.summary);
        assertEquals("测试", item.tag);
    }

    @Test
    public void aRefusalKeepsTheFormOpenWithTheServersMessage() throws Exception {
        // A null url, submitted from the options menu, is refused. The test waits for the server's
        // message as a toast and requires that the activity is not finishing.
        AddToCollecionActivity activity = form(null, "no url");
        shadowOf(activity).clickMenuItem(R.id.action_ok);
        Wait.until(() -> "网址不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
