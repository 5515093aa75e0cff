package com.symevo.cnblogs.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A user's home: the posts of the blog named by the "name" extra under the user's header, titled
 * with the "title" extra.
 */
public class UserHomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setTitle(getIntent().getStringExtra("title"));
        // Added only on a fresh start; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("name", getIntent().getStringExtra("name"));
            Fragment fragment = new UserBlogListFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
