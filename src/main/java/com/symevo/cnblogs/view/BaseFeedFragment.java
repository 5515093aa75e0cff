/*
 * Drives paged loading of a feed into BaseListFragment's shared adapter and serves as the Retrofit
 * callback for each request. onActivityCreated creates the adapter on first use and posts
 * loadFirstPageTask. Pull-to-refresh reposts that task, and a footer click posts loadNextPageTask,
 * each after DELAY_MILLIS. Both tasks set pageIndex and call the abstract loadPage, which a
 * subclass implements by issuing a request with this fragment as callback. Replies come back
 * through success or failure, which update the adapter or report the error through the handler,
 * then hide the refresh indicator.
 */
package com.symevo.cnblogs.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.util.Logger;
import com.symevo.cnblogs.pojo.Feed;

import retrofit.RetrofitError;

public abstract class BaseFeedFragment<T extends Feed> extends BaseListFragment implements retrofit.Callback {

    protected boolean loadMoreEnabled = true;
    /**
     * Stops the refresh spinner and, when paging is on, switches the footer from its loading state
     * back to the load-more prompt.
     */
    private Runnable hideRefreshTask = new Runnable() {
        @Override
        public void run() {
            refreshLayout.setRefreshing(false);
            if (loadMoreEnabled) {
                footerLoader.showLoadMore();
            }
        }
    };
    private Runnable loadFirstPageTask = new Runnable() {
        @Override
        public void run() {
            pageIndex = 1;
            try {
                loadPage(BaseListFragment.LOAD_TYPE_REFRESH, null, pageIndex, pageSize);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(logTag, "get data failed, " + e.getMessage());
            }
        }
    };
    /**
     * Advances pageIndex before the request and failure() steps it back, so after a failed page 3
     * the next click asks for page 3 again.
     */
    private Runnable loadNextPageTask = new Runnable() {
        @Override
        public void run() {
            ++pageIndex;
            loadPage(LOAD_TYPE_MORE, null, pageIndex, pageSize);
        }
    };

    public abstract void loadPage(int loadType, Bundle args, int page, int pageSize);

    /**
     * Unchecked cast: the reply body is taken to be of type T.
     */
    public void success(Object t, retrofit.client.Response response) {
        this.onFeedReceived((T) t, response);
    }

    public void onFeedReceived(T result, retrofit.client.Response response) {
        Logger.debug(toString() + "success, pageIndex =" + pageIndex);
        if (result != null) {
            // Page 1 replaces the whole list, as after a refresh; later pages are appended to what
            // is shown.
            if (pageIndex == 1) {
                adapter.setFeed(result);
            } else {
                adapter.appendFeed(result);
            }
            adapter.notifyDataSetChanged();
        } else {
            // A null body counts as a failed load. The toast appears only while the fragment is
            // attached, so getActivity() has a context.
            if (isAdded()) {
                if (!isDetached() && !isRemoving()) {
                    Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Removing any pending hide first leaves a single one scheduled, so rapid replies do not
        // stack.
        handler.removeCallbacks(hideRefreshTask);
        handler.postDelayed(hideRefreshTask, DELAY_MILLIS);
    }

    public void failure(RetrofitError error) {
        --pageIndex;
        error.printStackTrace();
        // The message carries the error text to the handler, whose errorWhat branch passes it to
        // showError.
        handler.obtainMessage(errorWhat, "Exception occurred when loading data:" + error.getMessage()).sendToTarget();
        handler.postDelayed(hideRefreshTask, DELAY_MILLIS);
        if (adapter.getCount() <= 0) {
            setEmptyText("加载失败了，刷新重试");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (loadMoreEnabled) {
            footerLoader.setOnLoadMoreListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    footerLoader.showLoading();
                    handler.postDelayed(loadNextPageTask, DELAY_MILLIS);
                }
            });
        }
        // The adapter outlives the view. When the view is rebuilt, the existing items are kept and
        // shown without a new load; only the first creation triggers one.
        if (adapter == null) {
            Logger.debug(logTag, "create adapter, post refresh");
            adapter = createAdapter();
            refreshLayout.setRefreshing(true);
            handler.postDelayed(loadFirstPageTask, DELAY_MILLIS);

        } else {
            emptyView.hideContent();
        }
        setListAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        Logger.debug(toString() + "onRefresh");
        if (adapter == null || adapter.getCount() <= 0) {
            // load content, display progress bar while loading
            emptyView.setStatusText(R.string.loading).showLoadingWithText();
        }
        // Dropping a pending first-page task means repeated pulls within the delay lead to a
        // single request.
        handler.removeCallbacks(loadFirstPageTask);
        handler.postDelayed(loadFirstPageTask, DELAY_MILLIS);
    }

    protected void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }
}
