/*
 * Scaffold for list screens with pull-to-refresh, a load-more footer and a status view for
 * loading, empty and error states. onCreateView builds the refresh layout as the root, along with
 * the footer. onActivityCreated looks up the status view by android.R.id.empty, styles the list,
 * adds the footer and registers this fragment as the refresh listener. Subclasses provide the
 * adapter and log tag and share the adapter, paging fields and handler. The handler turns
 * errorWhat messages into showError calls, and onDestroyView drops every pending callback and
 * message so nothing runs against a destroyed view.
 */
package com.symevo.cnblogs.view;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.adapter.BaseFeedAdapter;
import com.symevo.cnblogs.util.Logger;
import com.symevo.cnblogs.widget.RefreshListLayout;
import com.symevo.cnblogs.widget.StatusView;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseListFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {


    public static final int DEFAULT_PAGE_SIZE = 20;
    public static final int LOAD_TYPE_REFRESH = 0;
    public static final int LOAD_TYPE_MORE = 1;
    public static final int DELAY_MILLIS = 200;
    /**
     * Initialized during construction, so getLogTag() runs before subclass fields are set;
     * implementations must not depend on instance state (the shown ones return a class name).
     */
    protected final String logTag = getLogTag();
    /**
     * Message code for load errors; as a final field with a constant value, it can serve as a case
     * label in the handler.
     */
    protected final int errorWhat = 9674;
    protected BaseFeedAdapter adapter;
    protected SwipeRefreshLayout refreshLayout;
    protected LoadMoreFooter footerLoader;
    /**
     * used to display loading view, status view
     */
    protected StatusView emptyView;
    /**
     * Current 1-based page; BaseFeedFragment moves it before each request and back on failure.
     */
    protected int pageIndex = 1;
    protected int pageSize = DEFAULT_PAGE_SIZE;
    /**
     * Bound to the looper of the thread that constructs the fragment. dispatchMessage calls the
     * superclass first and then handles errorWhat, whose obj must be non-null because toString()
     * is called on it.
     */
    protected Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case errorWhat:
                    showError(msg.obj.toString());
                    break;
            }
        }
    };

    public BaseListFragment() {
        super();
        Logger.debug(logTag + "constructor:");
    }

    public abstract BaseFeedAdapter createAdapter();

    protected abstract String getLogTag();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(logTag, logTag + "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(logTag + "onCreateView");
        // This layout is the returned root, so the status view looked up later by
        // android.R.id.empty has to be found under it.
        refreshLayout = new RefreshListLayout(getActivity());
        refreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.setColorSchemeResources(R.color.color_scheme_1_1, R.color.color_scheme_1_2, R.color.color_scheme_1_3, R.color.color_scheme_1_4);
        // Created here but added to the list only in onActivityCreated(Bundle).
        footerLoader = new LoadMoreFooter(getActivity());
        footerLoader.showLoadMore();
        return refreshLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.debug(logTag + "onActivityCreated");
        emptyView = (StatusView) getView().findViewById(android.R.id.empty);
        getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height_8));
        getListView().setCacheColorHint(Color.TRANSPARENT);
        // Added before BaseFeedFragment calls setListAdapter, the order older ListView versions
        // require; the null data and false flag make the footer row unselectable.
        getListView().addFooterView(footerLoader.getView(), null, false);
        getListView().setScrollingCacheEnabled(false);
        getListView().setVerticalFadingEdgeEnabled(false);
        getListView().setFooterDividersEnabled(true);
        // load content, display progress bar while loading
        emptyView.setStatusText(R.string.loading).showLoadingWithText();
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * The body is empty, so calls leave the status view as it is; status messages go through
     * emptyView instead.
     */
    @Override
    @Deprecated
    public void setEmptyText(CharSequence text) {

    }

    @Override
    public void onViewStateRestored(Bundle outState) {
        super.onViewStateRestored(outState);
        Logger.debug(logTag, logTag + "onViewStateRestored" + ", outState=" + (outState != null ? outState.toString() : "null"));
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.debug(logTag, logTag + "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(logTag, logTag + "onResume");
        // Paired with onPageEnd in onPause, both keyed by the log tag.
        MobclickAgent.onPageStart(logTag);
    }

    /**
     * If items are already listed, a short toast is shown; if the list is empty, the failure text
     * and image replace the list area.
     */
    public void showError(String errorMsg) {
        Logger.warn(logTag, errorMsg);
        if (adapter != null && adapter.getCount() > 0) {
            Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_SHORT).show();
        } else {
            emptyView.setStatusText(R.string.load_failed).showImage();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug(logTag, logTag + "onPause" + ", outState=" + (outState != null ? outState.toString() : "null"));
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(logTag, logTag + "onPause");
        MobclickAgent.onPageEnd(logTag);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug(logTag, logTag + "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug(logTag + "onDestroyView");
        /**
         * stop all task here
         */
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(logTag, logTag + "onDestroy");
    }
}
