/*
 * Lists one user's blog posts page by page under a header that shows the author's avatar, post
 * count, home link and name. The base list fragment's loader calls loadFeed, which fetches a page
 * through RestClient and also stores the author details into fields. When a load finishes, the
 * first non-null feed triggers bindHeaderViews, which writes those fields into the header inflated
 * in onCreate. Tapping a post opens SimpleWebView with the post's id, blog app, title and a byline
 * built from the author name and the relative publish time.
 */
package com.symevo.cnblogs.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.adapter.BaseFeedAdapter;
import com.symevo.cnblogs.adapter.BlogTitleAdapter;
import com.symevo.cnblogs.cache.DataService;
import com.symevo.cnblogs.util.AppUtils;
import com.symevo.cnblogs.util.NetworkMonitor;
import com.symevo.cnblogs.pojo.BlogItem;
import com.symevo.cnblogs.pojo.Feed;
import com.symevo.cnblogs.pojo.UserBlogFeed;
import com.symevo.cnblogs.rest.RestClient;
import com.symevo.cnblogs.widget.IndexImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserBlogFragment extends FeedListFragment {

    private String userName;
    private String logoUrl;
    private String authorUri;
    private String authorName;
    private int postCount;
    /**
     * Set on the first non-null feed, so the header is bound once and not again for later pages.
     */
    private boolean feedLoaded;
    private View headerView;
    private DisplayImageOptions avatarOptions;

    @Override
    public Feed loadFeed(int id, Bundle args) {
        return loadUserBlogs(id, args);
    }

    @Override
    protected String getLogTag() {
        return UserBlogFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each request sends this page size together with the current pageIndex.
        pageSize = 10;
        // The arguments must carry "name", since every request fetches blogs for this user.
        userName = getArguments().getString("name");
        headerView = View.inflate(getActivity(), R.layout.short_user_info_layout, null);
        // init image options
        int targetSize = getActivity().getResources().getDimensionPixelSize(
                R.dimen.avatar_profile_large) / 2;
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default).showImageForEmptyUri(R.drawable.ic_default).showImageOnFail(R.drawable.ic_default)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(targetSize)).build();
    }

    @Override
    public void showError(String message) {
        // The message is ignored, and a fixed status text and image are shown instead.
        emptyView.setStatusText(R.string.failed_to_get_user_blogs).showImage();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header adds one row ahead of the posts, so list positions are one more than adapter
        // indexes.
        getListView().addHeaderView(headerView);
    }

    public UserBlogFeed loadUserBlogs(int id, Bundle args) {
        UserBlogFeed result = null;
        // On any exception the trace is printed and whatever result was assigned is returned. That
        // is null if the request itself failed, or a feed whose author fields were left unset if a
        // later step threw.
        try {
            result = RestClient.getInstance().getUserBlogFeed(userName, pageIndex, pageSize);
            logoUrl = result.getLogo();
            postCount = result.getPostcount();
            authorName = result.getAuthor().name;
            authorUri = result.getAuthor().uri;
            // Passes this page's item ids to DataService with the "blog" type.
            DataService.startCache(getActivity(), result.getFeedItemIdArray(), "blog");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onLoadFinished(Loader<Feed> loader, Feed feed) {
        super.onLoadFinished(loader, feed);
        // Null feeds from failed loads are skipped, so the header stays empty until a page
        // arrives.
        if (!feedLoaded && null != feed) {
            feedLoaded = true;
            bindHeaderViews();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The id, not the position, is used as the adapter index, because the position also counts
        // the header row; an id of -1 and ids past the last item are ignored.
        if (id != -1 && adapter.getCount() - 1 >= id) {
            BlogItem item = (BlogItem) adapter.getItem((int) id);
            if (null != item) {
                Log.d(logTag, "Item clicked, item=" + item.getTitle());
                Intent intent = new Intent(getActivity(), SimpleWebView.class);
                Bundle args = new Bundle();
                args.putInt("type", 0);
                args.putString("postId", item.getId());
                args.putString("blogapp", item.getBlogapp());
                args.putString("title", item.getTitle());
                args.putString("header", item.getAuthor().getName() + " 发布于"
                        +  AppUtils.formatRelativeTime(getActivity(),item.getPublished()));
                intent.putExtras(args);
                intent.setData(Uri.parse(item.getLink().getHref()));
                startActivity(intent);
            }
        }
    }

    @Override
    public BaseFeedAdapter createAdapter() {
        return new BlogTitleAdapter(getActivity());
    }

    private void bindHeaderViews() {
        // The avatar is only requested when NetworkMonitor allows images, while the text fields
        // are always filled.
        if (NetworkMonitor.getInstance().shouldLoadImages()) {
            ImageLoader.getInstance().displayImage(logoUrl, (IndexImageView) headerView.findViewById(R.id.iv_avatar), avatarOptions);
        }
        ((TextView) headerView.findViewById(R.id.tv_post_count)).setText
                (getString(R.string.post_count, postCount));
        ((TextView) headerView.findViewById(R.id.tv_home_link)).setText
                (getString(R.string.user_home, authorUri));
        ((TextView) headerView.findViewById(R.id.tv_user_name)).setText(authorName);
    }
}
