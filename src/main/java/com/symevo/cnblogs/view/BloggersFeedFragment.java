/*
 * Feed fragment listing recommended bloggers. loadPage asks the feed service for a page and passes
 * this fragment to receive the reply; both onFeedReceived and success route the feed into
 * showFeed, which hands it to the base class and then starts caching the item ids under the
 * "blogger" key. A tap on a row opens UserHomeActivity for that blogger.
 */
package com.symevo.cnblogs.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.symevo.cnblogs.adapter.BaseFeedAdapter;
import com.symevo.cnblogs.adapter.BloggerAdapter;
import com.symevo.cnblogs.cache.DataService;
import com.symevo.cnblogs.pojo.BloggerFeed;
import com.symevo.cnblogs.pojo.BloggerItem;
import com.symevo.cnblogs.rest.RestClient;

import retrofit.client.Response;

public class BloggersFeedFragment extends BaseFeedFragment<BloggerFeed> {

    @Override
    public void onFeedReceived(BloggerFeed feed, Response response) {
        showFeed(feed, response);
    }

    @Override
    public void success(Object bloggerFeed, Response response) {
        showFeed((BloggerFeed) bloggerFeed, response);
    }

    @Override
    protected final String getLogTag() {
        return BloggersFeedFragment.class.getSimpleName();
    }

    @Override
    public void loadPage(int loadType, Bundle args, int pageIndex, int pageSize) {
        // Page size comes before page index in this call, the reverse of loadPage's own parameter
        // order.
        RestClient.getFeedService().getRecommendBloggersFeed(pageSize, pageIndex, this);
    }

    public void showFeed(BloggerFeed feed, Response response) {
        // Calls the superclass directly, because calling onFeedReceived here would recurse through
        // the override above.
        super.onFeedReceived(feed, response);
        // A null feed skips caching but has already been passed to the base class above.
        if (feed != null && shouldCacheFeed()) {
            DataService.startCache(getActivity(), feed.getFeedItemIdArray(), "blogger");
        }
    }

    /**
     * Protected and not final, so a subclass can turn caching off; here it is always on.
     */
    protected boolean shouldCacheFeed() {
        return true;
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Skips ids with no item behind them: -1, or any id above count minus one, e.g. id 10 when
        // the adapter holds ten items.
        if (id == -1 || adapter.getCount() - 1 < id) return;
        BloggerItem item = (BloggerItem) adapter.getItem((int) id);
        if (item != null) {
            Log.d(logTag, "Item clicked, item=" + item.getTitle());
            Intent intent = new Intent(getActivity(), UserHomeActivity.class);
            // The blogger's blogapp travels as "name", alongside the title and the whole item.
            intent.putExtra("name", item.getBlogapp());
            intent.putExtra("title", item.getTitle());
            intent.putExtra("item", item);
            startActivity(intent);
        }
    }

    @Override
    public BaseFeedAdapter createAdapter() {
        return new BloggerAdapter(getActivity());
    }
}
