/*
 * Blogger list that shows search results instead of a paged feed: load-more is off, refreshing
 * only stops the indicator, and the list starts idle and empty. The event bus delivers each
 * SearchUserEvent twice: on the main thread it shows the loading state and clears old rows, and on
 * a background thread it sends the search with this fragment as the callback. success passes the
 * response to showFeed, which adds a no-result message, and results are never cached.
 */
package com.symevo.cnblogs.view;

import android.os.Bundle;
import android.view.View;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.adapter.BaseFeedAdapter;
import com.symevo.cnblogs.adapter.BloggerAdapter;
import com.symevo.cnblogs.pojo.BloggerFeed;
import com.symevo.cnblogs.pojo.SearchUserEvent;
import com.symevo.cnblogs.rest.RestClient;
import com.symevo.cnblogs.util.AppUtils;

import retrofit.client.Response;

public class SearchUserFragment extends BloggersFeedFragment {

    @Override
    public void success(Object o, Response response) {
        showFeed((BloggerFeed) o, response);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLoadMoreEnabled(false);
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears the footer's load-more listener to match the disabled load-more.
        footerLoader.setOnLoadMoreListener(null);
        // With every refresh color transparent, the spinner's colors cannot be seen.
        refreshLayout.setColorScheme(
                R.color.transparent
                , R.color.transparent
                , R.color.transparent
                , R.color.transparent);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts idle, with no spinner or empty-view content before the first search.
        refreshLayout.setRefreshing(false);
        emptyView.hideContent();
    }

    @Override
    public final void onStart() {
        super.onStart();
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    public void onEventMainThread(SearchUserEvent event) {
        AppUtils.showRefreshing(getActivity(), refreshLayout);
        emptyView.setStatusText(R.string.loading).showLoadingWithText();
        // Clears earlier results only when there are some, so a new search never shows stale rows.
        if (!adapter.isEmpty()) {
            adapter.setFeed(null);
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventAsync(SearchUserEvent event) {
        // event.key is the search text; the result comes back to this fragment through success.
        RestClient.getUserService().searchUser(event.key, this);
    }

    @Override
    public final void showFeed(BloggerFeed feed, Response response) {
        super.showFeed(feed, response);
        // A null feed, or one with no entries, shows the no-user message in the empty view.
        if (feed == null || feed.getProperties() == null || feed.getProperties().isEmpty()) {
            emptyView.setStatusText(R.string.no_user_searched).showImage();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    protected final boolean shouldCacheFeed() {
        return false;
    }

    @Override
    public final BaseFeedAdapter createAdapter() {
        return new BloggerAdapter(getActivity());
    }

    @Override
    public final void onRefresh() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public final void loadPage(int loadType, Bundle args, int pageIndex, int pageSize) {

    }
}
