/*
 * Screen that shows the blogger layout with an up button; its menu's search item opens
 * SearchActivity and the home item closes the screen.
 */
package com.symevo.cnblogs.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.symevo.cnblogs.R;

public class BloggerRankActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blogger_activity_layout);
        // The support action bar can be null, for instance under a theme without one, so the up
        // button is set only when it exists.
        if (getDelegate().getSupportActionBar() != null)
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cnblogs_feed, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
