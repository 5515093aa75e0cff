package com.symevo.cnblogs.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.Wait;
import com.symevo.cnblogs.pojo.BlogItem;
import com.symevo.cnblogs.rest.AuthService;
import com.symevo.cnblogs.rest.HttpHelper;
import com.symevo.cnblogs.stub.CnblogsStubServer;
import com.symevo.cnblogs.util.AppUtils;
import com.symevo.cnblogs.util.NetworkMonitor;
import com.symevo.cnblogs.widget.ShareDialogFragment;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SimpleWebViewTest {
    CnblogsStubServer server;

    @Before
    public void startServer() throws Exception {
        server = CnblogsStubServer.start().useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The longest run of letters and digits: it reaches the page's script unescaped. */
    static String plain(String text) {
        String longest = "";
        for (String run : text.split("[^\\p{L}\\p{Nd}]+")) if (run.length() > longest.length()) longest = run;
        return longest;
    }

    static SimpleWebView show(Intent intent) {
        return Robolectric.buildActivity(SimpleWebView.class, intent).setup().get();
    }

    /** Opens the reader, lets its page finish loading and waits for the body on it. */
    static SimpleWebView read(Intent intent) throws Exception {
        SimpleWebView reader = show(intent);
        ShadowWebView web = shadowOf(reader.webView);
        assertEquals("file:///android_asset/index.html", web.getLastLoadedUrl());
        web.getWebViewClient().onPageFinished(reader.webView, web.getLastLoadedUrl());
        Wait.until(() -> reader.content != null && web.getLastLoadedUrl().contains(plain(reader.content)));
        return reader;
    }

    static Intent clickRow(HomeActivity home, BaseFeedFragment list, int position) throws Exception {
        HomeActivityTest.waitForCount(list, list instanceof NewsFragment ? 13 : 20);
        ListView view = list.getListView();
        HomeActivityTest.row(view, position, R.id.title);
        view.performItemClick(view.getChildAt(position), position, position);
        return shadowOf(home).getNextStartedActivity();
    }

    static Intent reader(int type, String postId) {
        return new Intent(RuntimeEnvironment.getApplication(), SimpleWebView.class).putExtra("type", type).putExtra("postId", postId)
                .putExtra("blogapp", "alice").putExtra("title", "T").putExtra("header", "H").setData(Uri.parse("http://www.cnblogs.com/p/" + postId));
    }

    static <T extends Fragment> T open(SimpleWebView reader, int item, String tag) throws Exception {
        shadowOf(reader).clickMenuItem(item);
        Wait.until(() -> reader.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (T) reader.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void post(CommentFragment comments, String text) {
        ((EditText) comments.getView().findViewById(R.id.edt_content)).setText(text);
        comments.getView().findViewById(R.id.btn_post).performClick();
    }

    @Test
    public void tappingAPostOrANewsItemOpensTheReader() throws Exception {
        HomeActivity home = HomeActivityTest.start();
        HomeBlogFragment blogs = HomeActivityTest.tab(home, 0, HomeBlogFragment.class);
        Intent first = clickRow(home, blogs, 0);
        assertEquals(SimpleWebView.class.getName(), first.getComponent().getClassName());
        String body = read(first).content;
        assertTrue(body.startsWith("<"));
        Intent news = clickRow(home, HomeActivityTest.tab(home, 2, NewsFragment.class), 0);
        assertEquals(1, news.getIntExtra("type", -1));
        assertTrue(read(news).content.length() > 0);
        // offline: a post read before comes from the cache; one never read shows its title and header only
        NetworkMonitor.getInstance().updateNetworkInfo(home, null);
        server.stop();
        assertEquals(body, read(first).content);
        BlogItem post = (BlogItem) blogs.adapter.getItem(1);
        SimpleWebView reader = show(clickRow(home, blogs, 1));
        ShadowWebView web = shadowOf(reader.webView);
        web.getWebViewClient().onPageFinished(reader.webView, web.getLastLoadedUrl());
        Wait.until(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        String script = web.getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:setTitleHeader(") && script.contains(plain(post.getTitle()))
                && script.contains(post.getAuthor().getName()));
    }

    @Test
    public void commentsOpenFromTheReaderAndPostOnceSignedIn() throws Exception {
        CommentFragment comments = open(read(reader(0, "4512302")), R.id.action_comment, "comment");
        ShadowWebView web = shadowOf(comments.webView);
        assertEquals("http://www.cnblogs.com", web.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("GetComments.aspx?postId="));
        CommentFragment.CommentJsBridge bridge = (CommentFragment.CommentJsBridge) web.getJavascriptInterface("android");
        assertEquals("4512302", bridge.getPostId());
        assertEquals(0, bridge.getContentType());
        post(comments, "写得好");
        assertEquals("请先登录再评论", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("success", AuthService.login(RuntimeEnvironment.getApplication(), "alice", "alice123"));
        post(comments, "   ");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        post(comments, "写得好");
        Wait.until(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(HttpHelper.execute(new HttpGet("http://www.cnblogs.com/mvc/blog/GetComments.aspx?postId=4512302")).contains("写得好"));
        CommentFragment newsComments = open(read(reader(1, "523001")), R.id.action_comment, "comment");
        assertEquals("http://news.cnblogs.com", shadowOf(newsComments.webView).getLastLoadDataWithBaseURL().baseUrl);
        post(newsComments, "新闻不错");
        Wait.until(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertTrue(HttpHelper.execute(new HttpGet("http://news.cnblogs.com/CommentAjax/GetComments?contentId=523001")).contains("新闻不错"));
    }

    @Test
    public void commentResultRules() throws Exception {
        // a sign-in the server no longer knows
        AppUtils.saveCookies(RuntimeEnvironment.getApplication(), Arrays.<Cookie>asList(new BasicClientCookie(".DottextCookie", "stale")));
        CommentFragment comments = open(read(reader(0, "4512302")), R.id.action_comment, "comment");
        // IsSuccess false: the failure toast; a second post while one runs: the wait toast
        post(comments, "好文");
        post(comments, "好文");
        assertEquals("评论发表中，请耐心等待", ShadowToast.getTextOfLatestToast());
        Wait.until(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
        // a news reply that does not hold the content: the failure toast
        CommentFragment news = open(read(reader(1, "523001")), R.id.action_comment, "comment");
        post(news, "不错");
        Wait.until(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
        // no reply at all: the failure toast
        server.stop();
        post(comments, "好文");
        Wait.until(() -> comments.commentTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareListsTheMatchingTargetsOrSaysThereAreNone() throws Exception {
        SimpleWebView reader = show(reader(0, "4512302"));
        open(reader, R.id.action_share, "share");
        Wait.until(() -> "没有可分享的应用".equals(ShadowToast.getTextOfLatestToast())
                && reader.getSupportFragmentManager().findFragmentByTag("share") == null);
        // two apps that take text, one of them a known share target
        for (String app : new String[] {"com.tencent.mm", "com.example.notes"}) {
            ComponentName target = new ComponentName(app, app + ".ShareActivity");
            shadowOf(reader.getPackageManager()).addActivityIfNotPresent(target);
            shadowOf(reader.getPackageManager()).addIntentFilterForActivity(target, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        }
        ShareDialogFragment share = open(reader, R.id.action_share, "share");
        GridView grid = (GridView) share.getView();
        Wait.until(() -> grid.getAdapter().getCount() == 1);
        assertEquals("com.tencent.mm", ((ResolveInfo) grid.getAdapter().getItem(0)).activityInfo.packageName);
    }
}
