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
import com.c.a.b.c_2;
import com.c.a.b.d_2;

/**
 * Blog list of the user named by the "name" argument, with an optional header showing avatar, post
 * count, home link and name.
 */
public class UserBlogListFragment extends FeedListFragment2<UserBlogFeed> {

    protected View headerView;
    protected String userName;
    protected int postCount;
    protected String avatarUrl;
    protected boolean headerBound;
    protected String authorName;
    protected String authorUri;
    protected c_2 avatarOptions;

    public void success(Object t, retrofit.client.Response response) {
        this.onFeedReceived((UserBlogFeed) t, response);
    }

    @Override
    protected String getLogTag() {
        return UserBlogListFragment.class.getSimpleName();
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Overrides the default of 20 with 10 posts per page.
        pageSize = 10;
        userName = n().getString("name");
        // Half of the large avatar dimension goes to the display options. For example, 96 px gives
        // 48.
        int size = q().getResources().getDimensionPixelSize(R.dimen.avatar_profile_large) / 2;
        avatarOptions = new c_2.a_2().b(R.drawable.ic_default)
                .c(R.drawable.ic_default).d(R.drawable.ic_default).b(true)
                .d(true).e(true).a(new com.c.a.b.c.c(size)).d();
    }

    @Override
    public void showError(String errorMsg) { // show error message when user blog list load failed
        emptyView.setStatusText(R.string.failed_to_get_user_blogs).showImage();
    }

    protected View createHeaderView() {
        View itemView = View.inflate(q(), R.layout.short_user_info_layout, null);
        return itemView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        headerView = createHeaderView();
        // A subclass may return null from createHeaderView to have no header.
        if (headerView != null) {
            c().addHeaderView(headerView);
        }
    }

    @Override
    public void loadPage(int loadType, Bundle args, int page, int pageSize) {
        // Uses the field pageIndex rather than the page argument. The two are equal for calls made
        // by FeedListFragment2.
        RestClient.getInstance().getUserBlogFeed(userName, pageIndex, pageSize, this);
    }

    @Override
    public void onFeedReceived(UserBlogFeed result, retrofit.client.Response response) {
        super.onFeedReceived(result, response);
        if (result != null) {
            try {
                // If reading the author fails, the fields not yet assigned keep their previous
                // values, and the list update above stays in effect.
                avatarUrl = result.getLogo();
                postCount = result.getPostcount();
                authorName = result.getAuthor().name;
                authorUri = result.getAuthor().uri;
                /**
                 * cache the result
                 */
                DataService.startCache(q(), result.getFeedItemIdArray(), "blog");
            } catch (Exception e) {
                e.printStackTrace();
            }
            DataService.startCache(q(), result.getFeedItemIdArray(), "blog");
            // The header is bound once, from the first non-null result. Later pages do not refresh
            // it.
            if (!headerBound && headerView != null) {
                headerBound = true;
                updateHeaderViews();
            }
        }

    }

    @Override
    public void a(ListView l, View v, int position, long id) {
        super.a(l, v, position, id);
        // An id of -1 marks header and footer rows. The upper bound keeps getItem within the
        // adapter's range.
        if (id != -1 && d().getCount() - 1 >= id) {
            BlogItem item = (BlogItem) d().getItem((int) id);
            if (item != null) {
                Log.d(logTag, "Item clicked, item=" + item.getTitle());
                Intent intent = new Intent(q(), SimpleWebView.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                bundle.putString("postId", item.getId());
                bundle.putString("blogapp", item.getBlogapp());
                bundle.putString("title", item.getTitle());
                bundle.putString("header", item.getAuthor().getName() + " 发布于" + AppUtils.formatRelativeTime(q(), item.getPublished()));
                intent.putExtras(bundle);
                intent.setData(Uri.parse(item.getLink().getHref()));
                a(intent);
            }
        }
    }

    @Override
    public BaseFeedAdapter createAdapter() {
        return new BlogTitleAdapter(q());
    }

    protected void updateHeaderViews() {
        // Only the avatar depends on the image setting. The text fields are updated either way.
        if (NetworkMonitor.getInstance().shouldLoadImages()) {
            d_2.a().a(avatarUrl, (IndexImageView) headerView.findViewById(R.id.iv_avatar), avatarOptions);
        }
        ((TextView) headerView.findViewById(R.id.tv_post_count)).setText(a(R.string.post_count, postCount));
        ((TextView) headerView.findViewById(R.id.tv_home_link)).setText(a(R.string.user_home, authorUri));
        ((TextView) headerView.findViewById(R.id.tv_user_name)).setText(authorName);
    }
}
