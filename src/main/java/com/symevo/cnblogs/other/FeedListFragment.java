package com.symevo.cnblogs.other;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.rest.RestClient;
import com.symevo.cnblogs.view.SimpleWebView;

/**
 * A fragment for showing/refreshing a list of feeds
 */
public class FeedListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {

    private static final String KEY_URL = "url";
    private static final String KEY_XML_ID = "xml_id";
    private SwipeRefreshLayout refreshLayout;
    private String url;
    private int xmlId;
    private Handler handler = new Handler();
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            refreshLayout.setRefreshing(false);
        }
    };

    /**
     * Creates a fragment that loads the feed at the given URL using the given item layout xml.
     */
    public static FeedListFragment newInstance(String url, int xmlId) {
        // Both values go into the Bundle under KEY_URL and KEY_XML_ID, and onCreate(Bundle) reads them
        // back under the same keys.
        FeedListFragment instance = new FeedListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        bundle.putInt(KEY_XML_ID, xmlId);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys must stay identical to the ones written in newInstance, or url becomes null
        // and xmlId becomes 0.
        url = getArguments().getString(KEY_URL);
        xmlId = getArguments().getInt(KEY_XML_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // container must be non-null here, because its context is used to build the refresh
        // layout.
        refreshLayout = new ListRefreshLayout(container.getContext());
        // The view from super is placed inside refreshLayout, and refreshLayout is returned in its
        // place, matching its parent in both width and height.
        refreshLayout.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        refreshLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.setColorSchemeResources(R.color.color_scheme_1_1,
                R.color.color_scheme_1_2, R.color.color_scheme_1_3,
                R.color.color_scheme_1_4);
        return refreshLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setDividerHeight(
                getResources().getDimensionPixelSize(
                        R.dimen.divider_height_8));
        getListView().setCacheColorHint(Color.TRANSPARENT);
        setEmptyText("Loading ...");
        setListAdapter(FeedAdapters.loadAdapter(getActivity(), xmlId, "content://xmldocument/?url="
                + Uri.encode(url)));
        Log.d("LOG", url);
        // refreshLayout is only assigned when the view is built, so it must already exist here or
        // this throws NullPointerException.
        refreshLayout.setOnRefreshListener(this);
        // Loader id 0 must match the id used in onRefresh(), so that a pull-to-refresh restarts this same
        // loader.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        super.onListItemClick(listView, v, position, id); // Items carry their post id as the view tag
        // Items without a tag ignore the click.
        if (v.getTag() != null) {
            String link = v.getTag().toString();
            Log.d("LOG", link);
            Intent intent = new Intent(getActivity(), SimpleWebView.class);
            Bundle bundle = new Bundle();
            bundle.putString("postId", link);
            bundle.putString("title", "测试标题");
            bundle.putString("header", "xxx发布于20140627");
            intent.putExtras(bundle);
            intent.setData(Uri.parse("file:///android_asset/index.html"));
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // This reuses loader id 0, so the existing load is restarted rather than a second loader
        // being added.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id,
                                         Bundle args) {
        return new AsyncTaskLoader<Cursor>(getActivity()) {

            @Override
            public void deliverResult(Cursor data) {
                deliverCursor(data);
            }

            @Override
            public Cursor loadInBackground() {
                return loadCursorInBackground();
            }

            @Override
            protected void onStartLoading() {
                super.onStartLoading();
                forceLoad();
            }

            public Cursor loadCursorInBackground() {
                // Only the cnblogs home atom layout makes this extra REST call. Its exceptions are
                // caught, so the adapter cursor below is still returned.
                if (xmlId == R.xml.cnblogs_home_item_atom) {
                    try {
                        Log.d("TAG", RestClient.getInstance().getCnblogsHomeFeed(
                                1, 30).toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return getAdapter().loadCursor();
            }

            public void deliverCursor(Cursor data) {
                if (isStarted()) {
                    super.deliverResult(data);
                }
            }

            @Override
            protected void onReset() {
                super.onReset();
                onStopLoading();
            }

            @Override
            protected void onStopLoading() {
                super.onStopLoading();
                cancelLoad();
            }
        };

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        getAdapter().changeCursor(data);
        // Removing the callback before posting leaves at most one pending runnable. Loads that
        // finish within a second of each other therefore clear the indicator 1000 ms after the
        // last one.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 1000);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Passing null drops the adapter's current cursor.
        getAdapter().changeCursor(null);
    }

    /**
     * Get the adapter
     */
    public FeedAdapters.FeedCursorAdapter getAdapter() {
        // This cast throws ClassCastException if the list adapter is not a FeedCursorAdapter.
        return (FeedAdapters.FeedCursorAdapter) getListAdapter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending runnable, so refreshLayout is not touched after this point.
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * A refresh layout which can provide ListView scrolling to-top state.
     */
    private class ListRefreshLayout extends SwipeRefreshLayout {

        /**
         * Constructor
         */
        public ListRefreshLayout(Context context) {
            super(context);
        }

        /**
         * Check if the fragment's ListView can be scrolled up.
         * <p/>
         * Returns false while the ListView is not visible.
         *
         * @return Return true if the ListView is visible and can be scrolled up
         */
        @Override
        public boolean canChildScrollUp() {
            ListView listView = FeedListFragment.this.getListView();
            // A hidden list always reports that it cannot scroll up.
            return listView.getVisibility() == View.VISIBLE && canListViewScrollUp(listView);
        }
    }

    /**
     * A utility function to check if a ListView can be scrolled up
     *
     * @param listView The listView
     * @return Return true if the ListView can be scrolled up
     */
    private static boolean canListViewScrollUp(ListView listView) {
        boolean canChildScrollUp = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // For ICS and newer devices, ask the view whether it can scroll up.
            canChildScrollUp = ViewCompat.canScrollVertically(listView, -1);
        } else {
            // For ICS < devices, we need to decide whether the ListView is at top
            if (listView.getChildCount() > 0) {
                // An empty list reports false. A first child at top 0 with paddingTop 8 counts as
                // scrolled, so this returns true.
                canChildScrollUp = listView.getFirstVisiblePosition() > 0
                        || listView.getChildAt(0).getTop() < listView.getPaddingTop();
            }
        }
        return canChildScrollUp;
    }

}
