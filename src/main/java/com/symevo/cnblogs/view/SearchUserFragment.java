package com.symevo.cnblogs.view;

import android.os.Bundle;
import android.view.View;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.adapter.FeedAdapter;
import com.symevo.cnblogs.pojo.BloggerFeed;
import com.symevo.cnblogs.pojo.SearchUserEvent;
import com.symevo.cnblogs.rest.ApiClient;
import com.symevo.cnblogs.util.AppUtils;

import retrofit.client.Response;

/**
 * Lists blogger search results. It never pages or caches them, and searches are driven by
 * SearchUserEvent.
 */
public class SearchUserFragment extends BloggersFeedFragment {

    @Override
    public void success(Object o, Response response) {
        showFeed((BloggerFeed) o, response);
    }

    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        v();
    }


    @Override
    public final void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // With the load-more listener removed, results never page.
        listHelper.getLoadMoreHandler().setListener(null);
        // Transparent colours hide the refresh indicator's colours.
        refreshLayout.setColorScheme(
                R.color.transparent
                , R.color.transparent
                , R.color.transparent
                , R.color.transparent);
    }

    @Override
    public final void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        refreshLayout.setRefreshing(false);
        statusView.dismiss();
    }

    @Override
    public final void c() {
        super.c();
        a.a.a.c_2.a().register(this);
    }

    public void onEventMainThread(SearchUserEvent event) {
        // Delivered on the main thread: it shows loading and clears old results before
        // onEventAsync runs the search.
        AppUtils.showRefreshing(D, refreshLayout);
        statusView.setText(R.string.loading).showProgress();
        // Old data is cleared only when the adapter is non-empty.
        if (!adapter.isEmpty() && adapter instanceof FeedAdapter) {
            ((FeedAdapter) adapter).data = null;
            ((FeedAdapter) adapter).notifyDataSetChanged();
        }
    }

    public void onEventAsync(SearchUserEvent event) {
        // The reply arrives through success, which passes it to showFeed.
        ApiClient.getUserService().searhUser(event.key, this);
    }

    @Override
    public final void showFeed(BloggerFeed r, Response response) {
        super.showFeed(r, response);
        // A missing or empty result shows the "no user" message in place of the list.
        if (r == null || r.getProperties() == null || r.getProperties().isEmpty()) {
            statusView.setText(R.string.no_user_searched).showMessage();
        }
    }

    @Override
    public final void d() {
        super.d();
        a.a.a.c_2.a().a(this);
    }

    @Override
    protected final boolean shouldCacheFeed() {
        // Search results are never cached.
        return false;
    }

    @Override
    public final FeedAdapter createAdapter() {
        return new BloggerSearchAdapter(this, D);
    }

    @Override
    public final void b_() {
        // A pull-to-refresh only stops the indicator; searching is triggered only by events.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public final void loadRecommendBloggers(int pageIndex, int pageSize) {

    }
}
