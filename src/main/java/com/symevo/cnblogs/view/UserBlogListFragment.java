/*
 * Lists one author's posts ten per page under a header showing the author's avatar, post count,
 * home link and name. The author name comes from the "name" fragment argument. Each page is
 * requested from the REST client and returns through success to onFeedReceived. There,
 * BaseFeedFragment fills the adapter, then the author details are kept and the item ids go to
 * DataService for caching. The header is filled once, from the first non-null result, through the
 * overridable createHeaderView and updateHeaderViews. Tapping a post opens SimpleWebView with the
 * post's details as extras and its link as data.
 */
package com.symevo.cnblogs.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.symevo.cnblogs.pojo.UserBlogFeed;
import com.symevo.cnblogs.rest.RestClient;
import com.symevo.cnblogs.widget.IndexImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserBlogListFragment extends BaseFeedFragment<UserBlogFeed> {

    protected View headerView;
    protected String userName;
    protected int postCount;
    protected String avatarUrl;
    /**
     * Set once the header has been filled, so later pages do not rewrite it.
     */
    protected boolean headerBound;
    protected String authorName;
    protected String authorUri;
    protected DisplayImageOptions avatarOptions;

    /**
     * Casts the reply to UserBlogFeed and passes it to onFeedReceived.
     */
    public void success(Object t, retrofit.client.Response response) {
        this.onFeedReceived((UserBlogFeed) t, response);
    }

    @Override
    protected String getLogTag() {
        return UserBlogListFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overrides the default of 20; set here so the first load, posted later from
        // onActivityCreated, already uses 10.
        pageSize = 10;
        // getArguments() must be set when the fragment is created, or this call throws.
        userName = getArguments().getString("name");
        // Half the large avatar size becomes the corner radius, so a 96 px avatar gets a 48 px
        // radius and is drawn as a circle.
        int size = getActivity().getResources().getDimensionPixelSize(R.dimen.avatar_profile_large) / 2;
        avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default)
                .showImageForEmptyUri(R.drawable.ic_default).showImageOnFail(R.drawable.ic_default).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(size)).build();
    }

    @Override
    public void showError(String errorMsg) { // show error message when user blog list load failed
        emptyView.setStatusText(R.string.failed_to_get_user_blogs).showImage();
    }

    /**
     * Returning null skips the header; subclasses supply their own layout here.
     */
    protected View createHeaderView() {
        return View.inflate(getActivity(), R.layout.short_user_info_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerView = createHeaderView();
        if (headerView != null) {
            // Added in onViewCreated, before onActivityCreated sets the adapter, the order older
            // ListView versions require for headers.
            getListView().addHeaderView(headerView);
        }
    }

    @Override
    public void loadPage(int loadType, Bundle args, int page, int pageSize) {
        // Uses the field pageIndex rather than the page argument. The two are equal for calls made
        // by BaseFeedFragment.
        RestClient.getInstance().getUserBlogFeed(userName, pageIndex, pageSize, this);
    }

    @Override
    public void onFeedReceived(UserBlogFeed result, retrofit.client.Response response) {
        super.onFeedReceived(result, response);
        if (result != null) {
            // Errors while reading the author details are printed, and the cache and header steps
            // below still run.
            try {
                avatarUrl = result.getLogo();
                postCount = result.getPostcount();
                authorName = result.getAuthor().name;
                authorUri = result.getAuthor().uri;
                /**
                 * cache the result
                 */
                DataService.startCache(getActivity(), result.getFeedItemIdArray(), "blog");
            } catch (Exception e) {
                e.printStackTrace();
            }
            DataService.startCache(getActivity(), result.getFeedItemIdArray(), "blog");
            // Only the first non-null result binds the header, and only if a header was created.
            if (!headerBound && headerView != null) {
                headerBound = true;
                updateHeaderViews();
            }
        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The list reports -1 as the id of header and footer rows. Other ids are used directly as
        // adapter indices, so with the header at position 0, the post at position 1 has id 0 and
        // maps to item 0.
        if (id != -1 && getListAdapter().getCount() - 1 >= id) {
            BlogItem item = (BlogItem) getListAdapter().getItem((int) id);
            if (item != null) {
                Log.d(logTag, "Item clicked, item=" + item.getTitle());
                Intent intent = new Intent(getActivity(), SimpleWebView.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                bundle.putString("postId", item.getId());
                bundle.putString("blogapp", item.getBlogapp());
                bundle.putString("title", item.getTitle());
                // The header extra joins the author name, the Chinese words for "published at" and
                // the relative publish time.
                bundle.putString("header", item.getAuthor().getName() + " 发布于" + AppUtils.formatRelativeTime(getActivity(), item.getPublished()));
                intent.putExtras(bundle);
                // The post's link becomes the intent's data URI.
                intent.setData(Uri.parse(item.getLink().getHref()));
                startActivity(intent);
            }
        }
    }

    @Override
    public BaseFeedAdapter createAdapter() {
        return new BlogTitleAdapter(getActivity());
    }

    protected void updateHeaderViews() {
        // The avatar loads only when NetworkMonitor allows images; the text fields are set either
        // way.
        if (NetworkMonitor.getInstance().shouldLoadImages()) {
            ImageLoader.getInstance().displayImage(avatarUrl, (IndexImageView) headerView.findViewById(R.id.iv_avatar), avatarOptions);
        }
        ((TextView) headerView.findViewById(R.id.tv_post_count)).setText(getString(R.string.post_count, postCount));
        ((TextView) headerView.findViewById(R.id.tv_home_link)).setText(getString(R.string.user_home, authorUri));
        ((TextView) headerView.findViewById(R.id.tv_user_name)).setText(authorName);
    }
}
