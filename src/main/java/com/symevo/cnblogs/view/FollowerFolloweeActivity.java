/*
 * Builds a two-page ViewPager whose pages are both FollowListFragment instances that differ only
 * in a followee flag. Each page gets the same blogapp string, read once from the launching intent
 * in onCreate.
 */
package com.symevo.cnblogs.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.symevo.cnblogs.R;

/**
 * Two tabs of the "blogapp" extra's users: followers (tab 0) and followees (tab 1), opened on the
 * "tab_index" extra.
 */
public class FollowerFolloweeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.follow_layout);
        setupActionBar();
        final String blogapp = getIntent().getStringExtra("blogapp");
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                args.putString("blogapp", blogapp);
                // Position 1 sets followee true and position 0 sets it false. getCount limits
                // positions to these two.
                args.putBoolean("followee", position == 1);
                Fragment fragment = new FollowListFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles follow the same order as getItem: position 0 is followers, and any other
                // position is followees.
                return position == 0 ? "粉丝" : "关注";
            }
        });
        // A missing tab_index starts on page 0. ViewPager clamps a value outside 0..1 to the page
        // range.
        pager.setCurrentItem(getIntent().getIntExtra("tab_index", 0));
    }
}
