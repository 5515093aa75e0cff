/*
 * Shows the top blogs of the last 48 hours as a single page with numbered rank badges. Paging is
 * turned off in onCreate, and the footer shows a no-more-data text. Every load asks the REST
 * client for the same list with this fragment as callback. Replies arrive through success, which
 * passes them to onHomeFeedLoaded; after the inherited handling, the item ids go to DataService
 * for caching. The adapter colours the first three badges and numbers the first nine items.
 */
package com.symevo.cnblogs.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.adapter.BaseFeedAdapter;
import com.symevo.cnblogs.adapter.BlogAdapter;
import com.symevo.cnblogs.cache.DataService;
import com.symevo.cnblogs.pojo.HomeBlogFeed;
import com.symevo.cnblogs.rest.RestClient;
import com.symevo.cnblogs.widget.IndexImageView;

public class HomeBlogListFragment extends HomeBlogFragment {

    /**
     * Casts the reply to HomeBlogFeed and routes it to onHomeFeedLoaded instead of onFeedReceived.
     */
    public void success(Object t, retrofit.client.Response response) {
        this.onHomeFeedLoaded((HomeBlogFeed) t, response);
    }

    @Override
    protected String getLogTag() {
        return HomeBlogListFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be false before onActivityCreated(Bundle) runs, because onActivityCreated(Bundle)
        // installs the load-more listener only when it is true.
        setLoadMoreEnabled(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the footer exists; with its listener removed, the footer is
        // a plain label.
        footerLoader.setLoadMoreText(R.string.no_more_data).setOnLoadMoreListener(null);
    }

    @Override
    public void loadPage(int loadType, Bundle args, int page, int pageSize) {
        // Ignores load type, page and page size, so refresh and any repeat request fetch the same
        // list with the fixed argument 100.
        RestClient.getInstance().getTopBlogsIn48Hours(100, this);
    }

    @Override
    public void onHomeFeedLoaded(HomeBlogFeed result, retrofit.client.Response response) {
        super.onHomeFeedLoaded(result, response);
        if (result != null) {
            // start cache service
            DataService.startCache(getActivity(), result.getFeedItemIdArray(), "blog");
        }
    }

    @Override
    public BaseFeedAdapter createAdapter() {
        return new BlogAdapter(getActivity()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = super.getView(position, convertView, parent);
                // Ad rows, and rows whose tag is not a blog view holder, keep their default look.
                if (!getItem(position).isAdview() && item.getTag() instanceof BlogAdapter.BlogViewHolder) {
                    BlogAdapter.BlogViewHolder holder = (BlogAdapter.BlogViewHolder) item.getTag();
                    IndexImageView iv = holder.avatarView;
                    // Example: position 1 gets an orange badge reading 2, and position 5 a blue
                    // one reading 6.
                    switch (position) {
                        case 0:
                            iv.setTextBackground(R.color.red_e51c23);
                            break;
                        case 1:
                            iv.setTextBackground(R.color.orange_ff5722);
                            break;
                        case 2:
                            iv.setTextBackground(R.color.yellow_ffeb3b);
                            break;
                        default:
                            iv.setTextBackground(R.color.blue_03a9f4);
                            break;
                    }
                    // Only positions 0 to 8 get a number, shown as 1 to 9; from position 9 on, the
                    // index display is turned off.
                    if (position < 9) {
                        iv.setText(String.valueOf(position + 1));
                    } else {
                        iv.setIndexEnable(false);
                    }
                }
                return item;

            }
        };
    }
}
