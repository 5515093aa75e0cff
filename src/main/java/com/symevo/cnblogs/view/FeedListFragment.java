/*
 * Abstract base for list screens that load a Feed page by page through a support-library Loader.
 * Refresh and load-more are posted to the handler after DELAY_MILLIS and restart the loader, using
 * LOAD_TYPE_REFRESH or LOAD_TYPE_MORE as its id. The loader's background step resets or advances
 * pageIndex and calls the subclass's loadFeed. onLoadFinished replaces or appends the adapter's
 * feed according to that id. After another delay it hides the refresh spinner and shows the
 * load-more footer again.
 */
package com.symevo.cnblogs.view;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Toast;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.pojo.Feed;
import com.symevo.cnblogs.util.Logger;

public abstract class FeedListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Feed> {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        footerLoader.setOnLoadMoreListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                footerLoader.showLoading();
                handler.postDelayed(loadMoreRunnable, DELAY_MILLIS);
            }
        });
        // The adapter outlives view recreation. Only the first creation triggers a load; later the
        // existing rows are shown again.
        if (adapter == null) {
            Logger.debug(logTag, "create adapter, post refresh");
            adapter = createAdapter();
            refreshLayout.setRefreshing(true);
            handler.postDelayed(loadRunnable, DELAY_MILLIS);
        } else {
            //use the old adapter's data
            emptyView.hideContent();
        }
        setListAdapter(adapter);
    }

    /**
     * Ends both loading states together: the pull-to-refresh spinner and the footer's loading row.
     */
    private Runnable hideRefreshRunnable = new Runnable() {
        public void run() {
            refreshLayout.setRefreshing(false);
            footerLoader.showLoadMore();
        }
    };

    @Override
    public void onRefresh() {
        Logger.debug(toString()+"onRefresh");
        if (adapter == null || adapter.getCount() <= 0) {
            // show the loading view while the list is empty
            emptyView.setStatusText(R.string.loading).showLoading();
        }
        // Removing the pending runnable first collapses repeated refreshes within the delay into
        // one load.
        handler.removeCallbacks(loadRunnable);
        handler.postDelayed(loadRunnable, DELAY_MILLIS);
    }

    private Runnable loadRunnable = new Runnable() {
        public void run() {
            // restartLoader replaces any loader already running under this id, so onCreateLoader
            // runs again with that id.
            getLoaderManager().restartLoader(LOAD_TYPE_REFRESH, null, FeedListFragment.this);
        }
    };

    private Runnable loadMoreRunnable = new Runnable() {
        public void run() {
            getLoaderManager().restartLoader(LOAD_TYPE_MORE, null, FeedListFragment.this);
        }
    };

    @Override
    public Loader<Feed> onCreateLoader(final int id, final Bundle args) {
        Logger.debug(toString()+"onCreateLoader");
        // No result is kept between starts. onStartLoading therefore always forces a new
        // background load, and results are passed on only while the loader is started.
        AsyncTaskLoader<Feed> loader = new AsyncTaskLoader<Feed>(getActivity()) {
            @Override
            public void deliverResult(Feed feed) {
                deliverFeed(feed);
            }

            @Override
            public Feed loadInBackground() {
                return loadFeedInBackground();

            }

            @Override
            protected void onStartLoading() {
                super.onStartLoading();
                forceLoad();
            }

            public Feed loadFeedInBackground() {
                Logger.debug(logTag, "loadInBackground, id=" + id);
                Feed feed = null;
                // The id decides the page. For example, a refresh followed by two load-mores
                // requests pages 1, 2 and 3.
                switch (id) {
                    case LOAD_TYPE_REFRESH:
                        //reset page number
                        pageIndex = 1;
                        break;
                    case LOAD_TYPE_MORE:
                        //increase page number
                        pageIndex++;
                        break;
                }
                try {
                    feed = loadFeed(id, args);
                } catch (Exception e) {
                    // Undoing the increment makes the next load-more retry the same page. For
                    // example, pageIndex goes 2 to 3, the load fails, and it goes back to 2. The
                    // null result then reaches onLoadFinished as a failure.
                    pageIndex --;
                    e.printStackTrace();
                    handler.obtainMessage(errorWhat, "Exception occurred when loading data:"+e.getMessage()).sendToTarget();
                }
                return feed;
            }

            public void deliverFeed(Feed data) {
                // Drops results that finish while the loader is stopped.
                if (isStarted()) {
                    super.deliverResult(data);
                }
            }

            @Override
            protected void onReset() {
                super.onReset();
                // Ensure the loader is stopped
                onStopLoading();
            }

            @Override
            protected void onStopLoading() {
                super.onStopLoading();
                // Stopping also cancels the background load in flight, and onReset goes through
                // the same path.
                cancelLoad();

            }
        };
        return loader;
    }

    /**
     * Gets the loader id and a null bundle. Returning null or throwing is treated as a failed
     * load.
     */
    public abstract Feed loadFeed(int id, final Bundle args);

    @Override
    public void onLoadFinished(Loader<Feed> objectLoader, Feed feed) {
        Logger.debug(toString()+"onLoadFinished, loader id="+objectLoader.getId());
        if (feed != null) {
            // A non-null feed with no properties shows the empty image and leaves the adapter's
            // rows unchanged.
            if (feed.getProperties() == null) {
                emptyView.setStatusText(R.string.no_data_available).showImage();
            } else {
                switch (objectLoader.getId()) {
                    case LOAD_TYPE_REFRESH:
                        adapter.setFeed(feed);
                        break;
                    case LOAD_TYPE_MORE:
                        adapter.appendFeed(feed);
                        break;
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            // A null feed means the load failed. The toast is shown only while the fragment is
            // still attached and not being removed.
            if (isAdded() && !isDetached() && !isRemoving()) {
                Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                emptyView.setStatusText(R.string.no_data_available).showImage();
            }
        }
        // Removing before posting makes sure only one delayed hide runs.
        handler.removeCallbacks(hideRefreshRunnable);
        handler.postDelayed(hideRefreshRunnable, DELAY_MILLIS);
    }

    @Override
    public void onLoaderReset(Loader<Feed> objectLoader) {
        Logger.debug(logTag, toString()+"onLoaderReset");
        // Clears the adapter's feed when the loader is reset.
        adapter.setFeed(null);

    }

}
