/*
 * Tests EditPostActivity's Markdown editor: switching between the source fragment (PostDialogHost)
 * and a WebView preview, the drop menu that saves a draft or opens MarkdownUsageActivity, the
 * checks before posting, and renderMarkdown's cache. start builds a fully set-up activity and
 * asserts that the source fragment is showing. tap clicks a view and idles the main looper so the
 * work the click posts completes.
 */
package com.symevo.cnblogs.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.rest.AuthService;
import com.symevo.cnblogs.stub.CnblogsStubServer;
import com.symevo.cnblogs.widget.ConfirmDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditPostActivityTest {

    static EditPostActivity start() {
        EditPostActivity activity = Robolectric.buildActivity(EditPostActivity.class).setup().get();
        assertTrue(activity.currentFragment instanceof PostDialogHost);
        return activity;
    }

    static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sourceAndPreviewTabsDraftAndHelpMenu() {
        EditPostActivity activity = start();
        PostDialogHost source = (PostDialogHost) activity.currentFragment;
        // Tab 1 shows a WebView whose loaded data holds the rendered heading. Tab 0 brings back
        // the same fragment instance with the text unchanged.
        source.editor.setText("# Hello\n\nsome *text*");
        tap(activity.mTabContainer.getChildAt(1));
        WebView preview = (WebView) activity.currentFragment.getView();
        assertTrue(shadowOf(preview).getLastLoadDataWithBaseURL().data.contains("<h1>Hello</h1>"));
        tap(activity.mTabContainer.getChildAt(0));
        assertSame(source, activity.currentFragment);
        assertEquals("# Hello\n\nsome *text*", source.getContent());

        // mMenu shows child 1 while the drop menu is open and child 0 after an item is picked.
        tap(activity.mMenu);
        assertTrue(activity.dropMenu.isShowing());
        assertEquals(1, activity.mMenu.getDisplayedChild());
        tap(((ViewGroup) activity.dropMenu.getContentView()).getChildAt(0));
        assertFalse(activity.dropMenu.isShowing());
        assertEquals(0, activity.mMenu.getDisplayedChild());
        // Item 0 saves the text under "draft" in the "draft_post" preferences, and a newly started
        // activity opens with that draft.
        assertEquals("# Hello\n\nsome *text*",
                activity.getSharedPreferences("draft_post", Context.MODE_PRIVATE).getString("draft", null));
        assertEquals("# Hello\n\nsome *text*", ((PostDialogHost) start().currentFragment).getContent());

        tap(activity.mMenu);
        tap(((ViewGroup) activity.dropMenu.getContentView()).getChildAt(1));
        // Item 1 starts the help screen only after a delay, so the looper is advanced 300 ms
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(MarkdownUsageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void postNeedsTextAndASignIn() throws Exception {
        EditPostActivity activity = start();
        // An untouched editor returns the input hint string. Posting it counts as empty: a toast
        // appears and nothing is started.
        assertEquals(activity.getString(R.string.input_markdown_hint), ((PostDialogHost) activity.currentFragment).getContent());
        // The post button is child 2 of the action bar's custom view.
        View post = ((ViewGroup) activity.getSupportActionBar().getCustomView()).getChildAt(2);
        tap(post);
        assertEquals("随便写点吧!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((PostDialogHost) activity.currentFragment).editor.setText("**hi**");
        tap(post);
        // With text but no sign-in, posting shows the ConfirmDialog instead.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());

        // The server is stopped again before the next tap, so posting relies only on what login
        // stored. It starts PostConfirmActivity with the raw Markdown under "content".
        CnblogsStubServer server = CnblogsStubServer.start().useAsProxy();
        try {
            AuthService.login(activity, "alice", "alice123");
        } finally {
            server.stop();
        }
        tap(post);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostConfirmActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("**hi**", intent.getStringExtra("content"));
    }

    @Test
    public void renderMarkdownCachesByTextAndNullGivesAnEmptyPage() {
        // Built without setup, so renderMarkdown is shown to need no lifecycle step.
        EditPostActivity activity = Robolectric.buildActivity(EditPostActivity.class).get();
        String page = activity.renderMarkdown("*a*");
        assertTrue(page.contains("<em>a</em>"));
        // The same text returns the very same String, so results are cached by text; new text
        // renders afresh, without the old output.
        assertSame(page, activity.renderMarkdown("*a*"));
        String other = activity.renderMarkdown("*b*");
        assertTrue(other.contains("<em>b</em>") && !other.contains("<em>a</em>"));

        // null renders a page with an empty markdown-body div and leaves sourceText null.
        String empty = activity.renderMarkdown(null);
        assertTrue(empty.contains("<div class=\"markdown-body\">\n\n</div>"));
        assertNull(activity.sourceText);
    }
}
