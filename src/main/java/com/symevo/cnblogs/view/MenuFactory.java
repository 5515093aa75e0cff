/*
 * Keeps the HomeActivity that owns it and inflates the cnblogs_feed menu into a given Menu with
 * that activity's inflater. HomeFragment calls createMenu and then registers the same object as
 * the toolbar's item-click listener.
 */
package com.symevo.cnblogs.view;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.symevo.cnblogs.R;

/**
 * Builds the home screen's menu and handles its items: search opens SearchActivity.
 */
public class MenuFactory implements Toolbar.OnMenuItemClickListener {
    private final HomeActivity activity;

    public MenuFactory(HomeActivity activity) {
        this.activity = activity;
    }

    public void createMenu(Menu menu) {
        activity.getMenuInflater().inflate(R.menu.cnblogs_feed, menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            activity.startActivity(new Intent(activity, SearchActivity.class));
            return true;
        }
        // Returning false for any other item leaves it unconsumed, so the toolbar can pass it on.
        return false;
    }
}
