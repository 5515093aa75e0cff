package com.symevo.cnblogs.view;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.symevo.cnblogs.adapter.BloggerFeedAdapter;
import com.symevo.cnblogs.adapter.FeedAdapter;
import com.symevo.cnblogs.cache.DataService;
import com.symevo.cnblogs.pojo.BloggerFeed;
import com.symevo.cnblogs.pojo.BloggerItem;
import com.symevo.cnblogs.pojo.Feed;
import com.symevo.cnblogs.rest.ApiClient;

import retrofit.client.Response;

public class BloggersFeedFragment extends BaseFeedFragment<BloggerFeed> {

    @Override
    public void onFeedLoaded(Feed feeds, Response response) {
        // Assumes a BloggerFeed; any other Feed type throws ClassCastException.
        showFeed((BloggerFeed) feeds, response);
    }

    @Override
    public void success(BloggerFeed bloggerFeed, Response response) {
        showFeed(bloggerFeed, response);
    }

    @Override
    protected final String getLogTag() {
        return BloggersFeedFragment.class.getSimpleName();
    }

    @Override
    public void loadRecommendBloggers(int pageSize, int pageIndex) {
        ApiClient.getFeedService().getRecommendBloggersFeed(pageSize, pageIndex, this);
    }

    public void showFeed(BloggerFeed feed, Response response) {
        // Calls the superclass directly, because calling onFeedLoaded here would recurse through
        // the override above.
        super.onFeedLoaded(feed, response);
        // A null feed is not cached; ids are stored under the "blogger" key.
        if (feed != null && shouldCacheFeed()) {
            DataService.cacheFeedIds(mContext, feed.getFeedItemIdArray(), "blogger");
        }
    }

    /**
     * Subclasses return false to skip caching the ids.
     */
    protected boolean shouldCacheFeed() {
        return true;
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Treats id as a position: with 10 items, ids 0 to 9 pass and 10 or -1 are ignored.
        if (id == -1 || mAdapter.getCount() - 1 < id) return;
        BloggerItem item = (BloggerItem) mAdapter.getItem((int) id);
        if (item != null) {
            Log.d(mLogTag, "Item clicked, item=" + item.getTitle());
            Intent intent = new Intent(mContext, UserHomeActivity.class);
            // Extras for UserHomeActivity: blog name, title and the whole item.
            intent.putExtra("name", item.getBlogapp());
            intent.putExtra("title", item.getTitle());
            intent.putExtra("item", item);
            startActivity(intent);
        }
    }

    @Override
    public FeedAdapter createAdapter() {
        return new BloggerFeedAdapter(mContext);
    }
}
