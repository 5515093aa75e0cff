/*
 * Wraps a loading spinner and a list-with-empty-view frame in a swipe-to-refresh layout, so the
 * pull gesture only starts once the list is at its top. The constructor adds the frame built by
 * createContentLayout, then looks the list up by android.R.id.list and caches it. canChildScrollUp
 * reads that cached list, and canListScrollUp picks a check that depends on the API level to test
 * whether the list can still scroll up.
 */
package com.symevo.cnblogs.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.symevo.cnblogs.R;

/**
 * Pull-to-refresh container whose only child is the frame built by createContentLayout; the list
 * inside that frame decides the result of canChildScrollUp().
 */
public class RefreshListLayout extends SwipeRefreshLayout {

  /**
   * Ids given to the loading frame and the list container so callers can find them with
   * findViewById; the loading frame starts hidden.
   */
  static final int loadingViewId = 0xff0002;
  static final int listContainerId = 0xff0003;

  ListView listView;

  public RefreshListLayout(Context context) {
    super(context);
    addView(createContentLayout(), ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    // Must run after addView, since getListView searches this view's children; a lookup before it
    // would find nothing.
    listView = getListView();
  }

  // whether the visible list can still scroll up
  @Override
  public boolean canChildScrollUp() {
    // Returning false lets the refresh gesture start, so a hidden or missing list never blocks a
    // pull.
    return listView != null && listView.getVisibility() == View.VISIBLE && canListScrollUp(listView);
  }

  /**
   * Searches the whole child tree by id and returns the list added in createContentLayout, or null
   * if it is absent.
   */
  ListView getListView() {
    return (ListView) findViewById(android.R.id.list);
  }

  /**
   * The loading layout is added first and the list container second, so the container is drawn on
   * top. Inside the container, the empty view sits centered under the full-size list.
   */
  View createContentLayout() {
    Context context = getContext();
    FrameLayout root = new FrameLayout(context);

    // loading layout
    LinearLayout loadingLayout = new LinearLayout(context);
    loadingLayout.setId(loadingViewId);
    loadingLayout.setOrientation(LinearLayout.VERTICAL);
    loadingLayout.setVisibility(View.GONE);
    loadingLayout.setGravity(Gravity.CENTER);
    ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
    loadingLayout.addView(progressBar, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // add loading layout to root view
    root.addView(loadingLayout, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    // list & empty container
    FrameLayout listContainer = new FrameLayout(context);
    listContainer.setId(listContainerId);
    // empty layout
    StatusView emptyView = new StatusView(getContext());
    // The framework's empty id lets a list owner find this view; it is sized to a square of
    // empty_width pixels.
    emptyView.setId(android.R.id.empty);
    int width = getResources().getDimensionPixelSize(R.dimen.empty_width);
    FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(width, width);
    fl.gravity = Gravity.CENTER;
    listContainer.addView(emptyView, fl);
    // list layout
    ListView listView = new ListView(getContext());
    listView.setId(android.R.id.list);
    listView.setDrawSelectorOnTop(false);
    listContainer.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT));
    // add list container to root view
    root.addView(listContainer, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
    return root;
  }

  private boolean canListScrollUp(ListView listView) {
    boolean canScroll = false;
    // From ICE_CREAM_SANDWICH on, the check goes to ViewCompat.canScrollVertically with -1. Older versions work it out from
    // the first child's position.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      // A direction of -1 asks about scrolling toward the top of the list.
      canScroll = ViewCompat.canScrollVertically(listView, -1);
    } else {
      if (listView.getChildCount() > 0) {
        // The list counts as scrolled if a later item is first or the first child's top sits above
        // the padding. For example, paddingTop 8 and child top 3 leave 5 px hidden, so the result
        // is true. With no children the result stays false.
        canScroll = listView.getFirstVisiblePosition() > 0 || listView.getChildAt(0)
            .getTop() < listView.getPaddingTop();
      }
    }
    return canScroll;
  }
}
