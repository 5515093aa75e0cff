/*
 * Covers CollectionsActivity in three states. Signed out, a ConfirmDialog offers sign-in. Signed
 * in with the stub server down, the empty view shows a load-failed status that retries when
 * tapped. Signed in normally, the parsed links are shown, refreshed and opened; once the server
 * rejects the cookie, the sign-in dialog appears again. start and the server field come from
 * ServerActivities.
 */
package com.symevo.cnblogs.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.symevo.cnblogs.LoginActivity;
import com.symevo.cnblogs.R;
import com.symevo.cnblogs.Wait;
import com.symevo.cnblogs.bean.WzLinkItem;
import com.symevo.cnblogs.rest.AuthService;
import com.symevo.cnblogs.rest.RestClient;
import com.symevo.cnblogs.stub.CnblogsStubServer;
import com.symevo.cnblogs.widget.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CollectionsActivityTest extends ServerActivities {
    /**
     * Presses one button of the latest dialog, then idles the main looper so the work the click
     * posts runs before the caller checks.
     */
    static void click(int button) {
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signedOutTheSignInDialogOpensLoginOrClosesTheScreen() {
        // With no sign-in, the dialog shows as soon as the activity starts. The positive button
        // opens LoginActivity; on a second activity, the negative button closes the screen.
        CollectionsActivity activity = start(CollectionsActivity.class, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity = start(CollectionsActivity.class, null);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTapOnTheLoadFailedStatusLoadsAgain() throws Exception {
        AuthService.login(RuntimeEnvironment.getApplication(), "alice", "alice123");
        // The session exists, but the server is gone, so the load fails. The wait needs the
        // failure text and a visible status view.
        server.stop();
        CollectionsActivity activity = start(CollectionsActivity.class, null);
        TextView status = (TextView) activity.mEmptyView.findViewById(R.id.status_text);
        Wait.until(() -> "加载失败".equals(status.getText().toString()) && status.isShown());

        // Restarts the server into the same field and signs in again. A tap on the empty view must
        // then load all three links.
        server = CnblogsStubServer.start().useAsProxy();
        AuthService.login(RuntimeEnvironment.getApplication(), "alice", "alice123");
        activity.mEmptyView.performClick();
        Wait.until(() -> activity.mListView.getCount() == 3);
    }

    @Test
    public void signedInListsParsesRefreshesOpensAndMeetsTheLoginPage() throws Exception {
        AuthService.login(RuntimeEnvironment.getApplication(), "alice", "alice123");
        CollectionsActivity activity = start(CollectionsActivity.class, null);
        ListView list = activity.mListView;
        Wait.until(() -> list.getCount() == 3);
        // newest first; each .link_memo belongs to the link at its position, summary and tag optional
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 shows the title, summary, count text, and the date followed by the full time in
        // parentheses. A missing summary hides tv_summary (row 1), and a missing tag stays null
        // (row 0).
        assertEquals("缓存更新的几种模式", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("几种缓存模式的取舍", ((TextView) row.findViewById(R.id.tv_summary)).getText().toString());
        assertEquals("1人收藏", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
        assertEquals("2015-05-19 (2015-05-19 22:00)", ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
        WzLinkItem first = (WzLinkItem) list.getItemAtPosition(0), second = (WzLinkItem) list.getItemAtPosition(1),
                third = (WzLinkItem) list.getItemAtPosition(2);
        assertNull(first.tag);
        assertNull(second.summary);
        assertEquals("算法 动态规划", second.tag);
        assertEquals("2015-05-16 21:30", second.dateTitle);
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.tv_summary).getVisibility());
        assertEquals("2", third.userCount);
        assertEquals("架构", third.tag);
        assertEquals("http://www.cnblogs.com/dave/p/4512301.html", third.url);

        ((CollectionsActivity.ItemAdapter) list.getAdapter()).items = null;
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        Wait.until(() -> list.getAdapter().getCount() == 3);

        // A tap on the third row hands its url to an ACTION_VIEW intent.
        shadowOf(list).performItemClick(2);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(third.url, open.getDataString());

        // the session is gone on the server: the login page comes instead of the list
        RestClient.getInstance().authCookie = "expired";
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        TextView status = (TextView) activity.mEmptyView.findViewById(R.id.status_text);
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue("加载失败".equals(status.getText().toString()) && status.isShown());
    }
}
