/*
 * Home blog list built on BaseFeedFragment. loadPage asks the REST client for a page and passes
 * this fragment as the callback. Both callback entry points lead to onHomeFeedLoaded, which starts
 * background caching of the page's item ids before handing the feed to the base class. Tapping a
 * non-ad item opens it in SimpleWebView with postId, blogapp and title under the keys
 * CommentFragment reads, plus type 0 marking it as a blog post.
 */
package com.symevo.cnblogs.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.symevo.cnblogs.adapter.BaseFeedAdapter;
import com.symevo.cnblogs.adapter.BlogAdapter;
import com.symevo.cnblogs.cache.DataService;
import com.symevo.cnblogs.pojo.BlogItem;
import com.symevo.cnblogs.pojo.Feed;
import com.symevo.cnblogs.pojo.HomeBlogFeed;
import com.symevo.cnblogs.rest.RestClient;
import com.symevo.cnblogs.util.AppUtils;

import retrofit.client.Response;

public class HomeBlogFragment extends BaseFeedFragment {
    boolean autoRefresh = true;

    @Override
    public void onFeedReceived(Feed feed, Response response) {
        onHomeFeedLoaded((HomeBlogFeed) feed, response);
    }

    @Override
    public void success(Object o, Response response) {
        onHomeFeedLoaded((HomeBlogFeed) o, response);
    }


    @Override
    protected String getLogTag() {
        return HomeBlogFragment.class.getSimpleName();
    }


    @Override
    public void loadPage(int loadType, Bundle args, int pageIndex, int pageSize) {
        RestClient.getInstance().getCnblogsHomeFeed(pageIndex, pageSize, this);
    }

    public void onHomeFeedLoaded(HomeBlogFeed feed, Response response) {
        // Caching starts only for a non-null feed with at least one item, under the "blog"
        // category.
        if (feed != null && feed.getProperties().size() > 0) {
            //start cache service
            DataService.startCache(getActivity(), feed.getFeedItemIdArray(), "blog");
        }
        // Runs even for a null feed, so the base class also handles failed loads.
        super.onFeedReceived(feed, response);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The id is used as the adapter position. An id of -1 and ids past the last row are
        // ignored: with 20 rows, id 20 fails the check because 19 < 20.
        if (id == -1L || (getListAdapter().getCount() - 1 < id)) {
            return;
        }
        BlogItem item = (BlogItem) getListAdapter().getItem((int) id);
        if (item != null && !item.isAdview()) {
            Log.d(logTag, "Item clicked, item=" + item.getTitle());
            Intent intent = new Intent(getActivity(), SimpleWebView.class);
            Bundle data = new Bundle();
            data.putInt("type", 0);
            data.putString("postId", item.getId());
            data.putString("blogapp", item.getBlogapp());
            data.putString("title",item.getTitle());
            // The header is the author's name, a fixed label and the relative publish time.
            String header =item.getAuthor().getName()+" 发布于"+ AppUtils.formatRelativeTime(getActivity(), item.getPublished());
            data.putString("header",header);
            intent.putExtras(data);
            // The item's link becomes the data URI of the intent.
            intent.setData(Uri.parse(item.getLink().getHref()));
            startActivity(intent);
        }
    }

    @Override
    public BaseFeedAdapter createAdapter() {
        return new BlogAdapter(getActivity());
    }
}
