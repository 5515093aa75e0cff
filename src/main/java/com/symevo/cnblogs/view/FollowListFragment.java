/*
 * Lists the followers of one blog, or the blogs it follows when the "followee" argument is true,
 * by fetching HTML pages and reading avatar entries with Jsoup. Refresh and load-more are posted
 * to the handler after DELAY_MILLIS. Each one sets pageIndex and starts a LoadFollowTask,
 * cancelling the previous task first. The task turns each entry into a BlogSummary, replaces the
 * adapter's rows when it fetched page 1 and appends them otherwise. Tapping a row opens that
 * user's home.
 */
package com.symevo.cnblogs.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.symevo.cnblogs.BackgroundTask;
import com.symevo.cnblogs.R;
import com.symevo.cnblogs.adapter.BaseFeedAdapter;
import com.symevo.cnblogs.adapter.FollowerAdapter;
import com.symevo.cnblogs.bean.BlogSummary;
import com.symevo.cnblogs.rest.AuthService;
import com.symevo.cnblogs.util.AppUtils;
import com.symevo.cnblogs.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class FollowListFragment extends BaseListFragment {


    /**
     * The list is bound to this adapter. createAdapter also builds a FollowerAdapter, but it is
     * not stored here.
     */
    FollowerAdapter followerAdapter;
    @Override
    public BaseFeedAdapter createAdapter() {
        return createFollowerAdapter();
    }

    public FollowerAdapter createFollowerAdapter() {
        return new FollowerAdapter(getActivity());
    }

    LoadFollowTask loadTask;
    String blogapp;
    boolean isFollowee = false;

    @Override
    protected String getLogTag() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.blogapp = getArguments().getString("blogapp");
        // When the key is absent the screen lists followers.
        isFollowee = getArguments().getBoolean("followee", false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        footerLoader.setOnLoadMoreListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                footerLoader.showLoading();
                handler.postDelayed(loadMoreRunnable, DELAY_MILLIS);
            }
        });
        // followerAdapter survives view recreation. Only the first creation triggers a load; after that
        // the existing rows are shown again.
        if (followerAdapter == null) {
            Logger.debug(logTag, "create adapter, post refresh");
            followerAdapter = createFollowerAdapter();
            refreshLayout.setRefreshing(true);
            handler.postDelayed(loadRunnable, DELAY_MILLIS);
        } else {
            emptyView.hideContent();
        }
        setListAdapter(followerAdapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows that yield no item are ignored.
                BlogSummary user = (BlogSummary) parent.getAdapter().getItem(position);
                if (user != null) {
                    AppUtils.openUserHome(getActivity(), user.url, user.author);
                }
            }
        });
    }

    private Runnable hideRefreshRunnable = new Runnable() {
        public void run() {
            refreshLayout.setRefreshing(false);
            footerLoader.showLoadMore();
        }
    };

    @Override
    public void onRefresh() {
        Logger.debug(toString() + "onRefresh");
        if (followerAdapter == null || followerAdapter.getCount() <= 0) {
            emptyView.setStatusText(R.string.loading).showLoading();
        }
        handler.removeCallbacks(loadRunnable);
        handler.postDelayed(loadRunnable, DELAY_MILLIS);
    }

    private Runnable loadRunnable = new Runnable() {
        public void run() {
            // A refresh always starts again from page 1. An exception while starting the task is
            // only logged.
            pageIndex = 1;
            try {
                loadPage(LOAD_TYPE_REFRESH, null, pageIndex);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(logTag, "get data failed, " + e.getMessage());
            }
        }
    };

    private Runnable loadMoreRunnable = new Runnable() {
        public void run() {
            // Load-more asks for the page after the last one requested.
            pageIndex++;
            loadPage(LOAD_TYPE_MORE, null, pageIndex);
        }
    };


    public void loadPage(int type, Bundle args, int page) {
        // Cancelling the old task lets its showResults return early, so an earlier page cannot
        // overwrite or append to the newer result.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadFollowTask();
        // The arguments are the blog name and the page number, which parseFollowers reads as a
        // String and an Integer in that order.
        loadTask.executeTask(blogapp, page);
    }


    class LoadFollowTask extends BackgroundTask {
        /**
         * Set from the page number rather than the load type: page 1 replaces the rows, and any
         * other page appends them.
         */
        boolean isRefresh;

        @Override
        protected Object doInBackground(Object[] params) {
            return parseFollowers(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResults((List<BlogSummary>) o);
        }

        protected List<BlogSummary> parseFollowers(Object... params) {
            // For example, page 1 gives true and page 2 gives false.
            isRefresh = (Integer) params[1] == 1;
            String html = isFollowee ?
                    AuthService.getFollowees((String) params[0], (Integer) params[1]) :
                    AuthService.getFollowers((String) params[0], (Integer) params[1]);
            List<BlogSummary> blogSummaries = new ArrayList<>();
            // Each .avatar_pic element inside the avatar list's items becomes one summary. When
            // nothing matches, an empty list is returned.
            for (Iterator<Element> iterator = Jsoup.parse(html).select(".avatar_list").select("ul li .avatar_pic").iterator(); iterator.hasNext(); ) {
                Element li = iterator.next();
                BlogSummary summary = new BlogSummary();
                // The title field holds the avatar image's src, and the author comes from the
                // image's title attribute.
                summary.title= li.select("img").attr("src");
                String href = li.select("a").attr("href");
                // drop the first three characters and the last one of the link
                summary.url = href.substring(3,href.length()-1);
                summary.author = li.select("img").attr("title");
                blogSummaries.add(summary);
            }
            return blogSummaries;
        }

        protected void showResults(List<BlogSummary> blogSummaries) {
            // A cancelled task clears loadTask and leaves the list and the spinner untouched.
            super.onPostExecute(blogSummaries);
            if (isCancelled()) {
                loadTask = null;
                return;
            }
            emptyView.hideContent();
            // Unlike the loader-based lists, the spinner is hidden right away instead of after a
            // delay.
            handler.post(hideRefreshRunnable);
            if (isRefresh) {
                followerAdapter.setFollowers(blogSummaries);
            } else {
                followerAdapter.appendFollowers(blogSummaries);
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a running page load when the view goes away.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }
}
