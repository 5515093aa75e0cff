/*
 * Exercises HomeActivity's side panel, its toolbar search and its three home tabs against a
 * CnblogsStubServer that a @Before starts as proxy and an @After stops. Static helpers start the
 * activity, click a tab and return its child fragment, and use Wait.until to poll until a feed's
 * adapter count settles with its refresh spinner stopped, or until a list has laid out a row. The
 * tests cover the blog feed's paging and refresh, the ranked top list with its badges and inert
 * footer, and the news list. They also cover how pageIndex follows failed first and later loads
 * when the server is stopped and restarted.
 */
package com.symevo.cnblogs.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.Wait;
import com.symevo.cnblogs.pojo.BlogItem;
import com.symevo.cnblogs.pojo.CnblogsNewsItem;
import com.symevo.cnblogs.stub.CnblogsStubServer;
import com.symevo.cnblogs.widget.IndexImageView;

import net.symevo.support.widget.CustomSlidePanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * pageIndexStepsBackOnAFailedLoad reassigns this field to restarted servers, so stopServer
     * stops the latest one.
     */
    CnblogsStubServer server;

    @Before
    public void startServer() throws Exception {
        server = CnblogsStubServer.start().useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * setup runs the lifecycle through resume, so the tabs and the menu fragment exist when this
     * returns.
     */
    static HomeActivity start() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Clicks the home tab at index and returns its fragment once its view is there. */
    static <T extends Fragment> T tab(HomeActivity activity, int index, Class<T> type) throws Exception {
        // The tab pages are children of the fragment in fl_container, so the lookup goes through
        // its child fragment manager.
        final Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(index).performClick();
        // A one-slot array lets the lambda hand back the match. The loop keeps the last fragment
        // whose class is exactly type, so a subclass does not match.
        final Fragment[] found = new Fragment[1];
        Wait.until(() -> {
            for (Fragment f : home.getChildFragmentManager().getFragments()) if (type == f.getClass()) found[0] = f;
            // Waiting for the view as well as the fragment keeps callers from touching a list
            // before onCreateView has run.
            return found[0] != null && found[0].getView() != null;
        });
        return type.cast(found[0]);
    }

    static void waitForCount(BaseFeedFragment list, int count) throws Exception {
        // All three conditions must hold at the same time, so a list that reaches the count while
        // it is still refreshing does not pass.
        Wait.until(() -> list.adapter != null && list.adapter.getCount() == count && !list.refreshLayout.isRefreshing());
    }

    static TextView row(ListView list, int position, int id) throws Exception {
        // getChildAt indexes laid-out rows, so this waits until more than position rows exist.
        Wait.until(() -> list.getChildCount() > position);
        return (TextView) list.getChildAt(position).findViewById(id);
    }

    @Test
    public void startShowsSidePanelAndHomeTabs() throws Exception {
        HomeActivity activity = start();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.menu_fragment) instanceof ProfileMenuFragment);
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        // The tab strip is the first child of the tabs view and holds three tab views; the first
        // and last are checked by their labels.
        assertEquals(3, strip.getChildCount());
        assertEquals("首页", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("新闻", ((TextView) strip.getChildAt(2)).getText().toString());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        CustomSlidePanelLayout panel = (CustomSlidePanelLayout) activity.findViewById(R.id.panel_layout);
        assertFalse(panel.isOpen());
        View menuButton = null;
        // The navigation button is found as an ImageButton child of the toolbar, and the loop
        // keeps the last one it finds.
        for (int i = 0; i < toolbar.getChildCount(); i++) if (toolbar.getChildAt(i) instanceof ImageButton) menuButton = toolbar.getChildAt(i);
        menuButton.performClick();
        // the panel slides on as frames are drawn
        Wait.until(() -> { panel.computeScroll(); return panel.isOpen(); });
        menuButton.performClick();
        Wait.until(() -> { panel.computeScroll(); return !panel.isOpen(); });
    }

    @Test
    public void homeBlogsLoadMoreAndRefresh() throws Exception {
        HomeBlogFragment blogs = tab(start(), 0, HomeBlogFragment.class);
        // The first page holds 20 items. One load-more click adds 7, which gives 27 and moves
        // pageIndex from 1 to 2, and onRefresh drops back to page 1 with 20 items.
        waitForCount(blogs, 20);
        assertEquals(((BlogItem) blogs.adapter.getItem(0)).getTitle(), row(blogs.getListView(), 0, R.id.title).getText().toString());
        blogs.footerLoader.getView().findViewById(R.id.tv_load_more).performClick();
        waitForCount(blogs, 27);
        assertEquals(2, blogs.pageIndex);
        blogs.onRefresh();
        waitForCount(blogs, 20);
        assertEquals(1, blogs.pageIndex);
    }

    @Test
    public void topListIsOneRankedLoadWithoutLoadMore() throws Exception {
        HomeBlogListFragment top = tab(start(), 1, HomeBlogListFragment.class);
        // This list's size is only checked to be at least 10, and the first item must have at
        // least as many views as the second.
        Wait.until(() -> top.adapter != null && top.adapter.getCount() >= 10 && !top.refreshLayout.isRefreshing());
        BlogItem first = (BlogItem) top.adapter.getItem(0);
        assertTrue(first.getViews() >= ((BlogItem) top.adapter.getItem(1)).getViews());
        // Called only for its wait, so rows 0 and 1 are laid out before their badges are read.
        row(top.getListView(), 1, R.id.title);
        // Each badge is the 1-based rank, stored as the avatar's content description.
        assertEquals("1", top.getListView().getChildAt(0).findViewById(R.id.iv_avatar).getContentDescription());
        assertEquals("2", top.getListView().getChildAt(1).findViewById(R.id.iv_avatar).getContentDescription());
        // from the tenth row on there is no badge
        assertNull(((IndexImageView) top.adapter.getView(9, null, top.getListView()).findViewById(R.id.iv_avatar)).getContentDescription());
        // The footer shows its end-of-list text, and performClick returns false because no click
        // listener is set on it.
        TextView footer = (TextView) top.footerLoader.getView().findViewById(R.id.tv_load_more);
        assertEquals("没有更多了", footer.getText().toString());
        assertFalse(footer.performClick());
    }

    @Test
    public void newsListShowsTheRecentNews() throws Exception {
        NewsFragment news = tab(start(), 2, NewsFragment.class);
        // The news tab is expected to settle at 13 items.
        waitForCount(news, 13);
        CnblogsNewsItem item = (CnblogsNewsItem) news.adapter.getItem(0);
        assertEquals(item.getTitle(), row(news.getListView(), 0, R.id.title).getText().toString());
        // The author line of a news row shows the item's source name rather than a blog author.
        assertEquals(item.getSourceName(), row(news.getListView(), 0, R.id.tv_author).getText().toString());
    }

    @Test
    public void pageIndexStepsBackOnAFailedLoad() throws Exception {
        // Stopping the server before the activity starts makes the very first page request fail.
        server.stop();
        HomeBlogFragment blogs = tab(start(), 0, HomeBlogFragment.class);
        TextView status = (TextView) blogs.emptyView.findViewById(R.id.status_text);
        // a failed first page shows the load-failed state and leaves page 0 until a refresh
        Wait.until(() -> "加载失败".equals(status.getText().toString()));
        assertEquals(View.VISIBLE, blogs.emptyView.findViewById(R.id.status_image).getVisibility());
        assertEquals(0, blogs.pageIndex);
        // A new server is started and stored in the field, so the @After stops this one.
        server = CnblogsStubServer.start().useAsProxy();
        blogs.onRefresh();
        waitForCount(blogs, 20);
        assertEquals(1, blogs.pageIndex);
        // a failed "load more" keeps the list, says so and steps back, so the next try asks for page 2 again
        server.stop();
        View loadMore = blogs.footerLoader.getView().findViewById(R.id.tv_load_more);
        loadMore.performClick();
        // The test waits for both the toast and the label becoming visible again, so the checks
        // below run only after the failure has been handled.
        Wait.until(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()) && loadMore.getVisibility() == View.VISIBLE);
        assertEquals(1, blogs.pageIndex);
        assertEquals(20, blogs.adapter.getCount());
        server = CnblogsStubServer.start().useAsProxy();
        loadMore.performClick();
        waitForCount(blogs, 27);
        assertEquals(2, blogs.pageIndex);
    }
}
