/*
 * Publishes and drafts posts through PostConfirmActivity. It inherits from ServerActivities a
 * fresh server for each test and the stopping of every activity started through start. An account
 * is registered with AccountManager first, and then confirm opens the screen with the body
 * content, waits for the categories and sets the title. The published post is checked by reading
 * the user's blog feed and the post body back through RestClient, and the draft is checked by the
 * feed count staying the same.
 */
package com.symevo.cnblogs.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.symevo.cnblogs.Wait;
import com.symevo.cnblogs.pojo.BlogItem;
import com.symevo.cnblogs.rest.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostConfirmActivityTest extends ServerActivities {

    PostConfirmActivity confirm(String title, String content) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostConfirmActivity.class).putExtra("content", content);
        PostConfirmActivity activity = start(PostConfirmActivity.class, intent);
        // categoryNames is filled once the categories arrive, and waiting for it keeps the test
        // from opening the chooser before then.
        Wait.until(() -> activity.categoryNames != null);
        activity.mTitleView.setText(title);
        return activity;
    }

    static int alicePosts() {
        // Counts the posts on the first feed page of size 50.
        return RestClient.getInstance().getUserBlogFeed("alice", 1, 50).getProperties().size();
    }

    @Test
    public void categoriesLoadAndThePostIsPublishedOrKeptAsDraft() throws Exception {
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("alice", "com.symevo.cnblogs"), "alice123", null);
        PostConfirmActivity activity = confirm("Robolectric 发文", "## 小结\n\nhello");
        assertArrayEquals(new CharSequence[]{"Java", "Android", "随笔"}, activity.categoryNames);

        activity.mCategoryView.performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is the second entry in categoryNames.
        shadowOf(chooser.getListView()).performItemClick(1);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks pending on the main looper, so the chosen category has reached the view
        // before it is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Android", ((TextView) activity.mCategoryView.getChildAt(0)).getText().toString());
        assertTrue(activity.selectedCategories[1]);
        activity.mTagView.setTagArray("测试");

        activity.mPostBtn.performClick();
        // The test treats the activity finishing as the end of the publish.
        Wait.until(activity::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // A feed page of size 1 holds only the newest post, which must be the one just published.
        BlogItem posted = RestClient.getInstance().getUserBlogFeed("alice", 1, 1).getProperties().get(0);
        assertEquals("Robolectric 发文", posted.getTitle());
        assertTrue(RestClient.getContentService().getBlogContent(posted.getId()).contains("hello"));

        // Counted before the draft, so saving a draft is shown not to add to the published feed.
        int before = alicePosts();
        PostConfirmActivity draft = confirm("只是草稿", "draft body");
        draft.mDraftBtn.performClick();
        Wait.until(draft::isFinishing);
        assertEquals("已保存到草稿", ShadowToast.getTextOfLatestToast());
        assertEquals(before, alicePosts());
    }
}
