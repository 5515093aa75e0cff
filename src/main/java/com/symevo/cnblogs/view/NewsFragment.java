/*
 * News list built on BaseFeedFragment. loadPage requests recent news through the REST client with
 * this fragment as the callback. Both callback entry points lead to onNewsFeedLoaded, which hands
 * the feed to the base class and then starts background caching of its item ids. Tapping an item
 * opens it in SimpleWebView with the same extras as the blog list, but with type 1 marking it as
 * news.
 */
package com.symevo.cnblogs.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.symevo.cnblogs.adapter.BaseFeedAdapter;
import com.symevo.cnblogs.adapter.NewsAdapter;
import com.symevo.cnblogs.cache.DataService;
import com.symevo.cnblogs.pojo.CnblogsNewsFeed;
import com.symevo.cnblogs.pojo.CnblogsNewsItem;
import com.symevo.cnblogs.pojo.Feed;
import com.symevo.cnblogs.rest.RestClient;
import com.symevo.cnblogs.util.AppUtils;

import retrofit.client.Response;

public class NewsFragment extends BaseFeedFragment {

    @Override
    public void onFeedReceived(Feed feed, Response response) {
        onNewsFeedLoaded((CnblogsNewsFeed) feed, response);
    }

    @Override
    public void success(Object o, Response response) {
        onNewsFeedLoaded((CnblogsNewsFeed) o, response);
    }

    @Override
    public String getLogTag() {
        return NewsFragment.class.getSimpleName();
    }

    @Override
    public BaseFeedAdapter createAdapter() {
        return new NewsAdapter(getActivity());
    }

    @Override
    public void loadPage(int loadType, Bundle args, int pageIndex, int pageSize) {
        RestClient.getInstance().getRecentNewsFeed(pageIndex, pageSize, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The id is used as the adapter position. An id of -1 and ids past the last row are
        // ignored.
        if (id == -1L || (getListAdapter().getCount() - 1 < id)) {
            return;
        }
        CnblogsNewsItem item = (CnblogsNewsItem) getListAdapter().getItem((int) id);
        if (item != null) {
            Log.d(logTag, "Item clicked, item=" + item.getTitle());
            Intent intent = new Intent(getActivity(), SimpleWebView.class);
            Bundle data = new Bundle();
            data.putInt("type", 1);
            data.putString("postId", item.getId());
            data.putString("blogapp", item.getBlogapp());
            data.putString("title", item.getTitle());
            // The header uses the news source's name instead of an author.
            String header = item.getSourceName()+" 发布于"+ AppUtils.formatRelativeTime(getActivity(), item.getPublished());
            data.putString("header",header);
            intent.putExtras(data);
            intent.setData(Uri.parse(item.getLink().getHref()));
            startActivity(intent);
        }
    }

    /**
     * Unlike the blog list, the base class gets the feed first, and caching under "news" starts
     * for any non-null feed, even an empty one.
     */
    public void onNewsFeedLoaded(CnblogsNewsFeed feed, Response response) {
        super.onFeedReceived(feed, response);
        if (feed != null) {
            //start cache service
            DataService.startCache(getActivity(), feed.getFeedItemIdArray(), "news");
        }
    }
}
