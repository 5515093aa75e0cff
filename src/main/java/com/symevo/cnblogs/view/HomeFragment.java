/*
 * Inflates the home layout, then wires its toolbar and tabs through the host activity.
 * handleMenuAction(0) is the navigation click, and handleMenuAction(1) hands back a MenuFactory
 * that both fills and serves the toolbar menu. A ViewPager built on the child fragment manager
 * gets one page per home_tabs title. SlidingTabLayout is bound last, after the adapter is set,
 * because it builds its tabs from that adapter.
 */
package com.symevo.cnblogs.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.callback.HomeListener;
import com.symevo.cnblogs.widget.SlidingTabLayout;

/**
 * The home screen: a toolbar whose menu button toggles the side panel, and three tabs (home blogs,
 * the 48-hour list, news) over a ViewPager. The host activity must implement HomeListener.
 */
public class HomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The cast throws ClassCastException if the host does not implement HomeListener. The
        // result is final so the click listener below can use it.
        final HomeListener listener = (HomeListener) getActivity();
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.handleMenuAction(0);
            }
        });
        // The result of action 1 is cast to MenuFactory, so the same object creates the menu items
        // and then receives their clicks.
        MenuFactory menuFactory = (MenuFactory) listener.handleMenuAction(1);
        menuFactory.createMenu(toolbar.getMenu());
        toolbar.setOnMenuItemClickListener(menuFactory);

        final String[] titles = getResources().getStringArray(R.array.home_tabs);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // Using the child fragment manager makes the pages belong to this fragment rather than to
        // the activity.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Only positions 0 and 1 are special. Every other position, including any beyond a
                // third title, gets a NewsFragment.
                switch (position) {
                    case 0:
                        return new HomeBlogFragment();
                    case 1:
                        return new HomeBlogListFragment();
                    default:
                        return new NewsFragment();
                }
            }

            @Override
            public int getCount() {
                // The page count follows the string array, so each extra title adds another
                // NewsFragment page.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((SlidingTabLayout) view.findViewById(R.id.tabs)).setViewPager(pager);
        return view;
    }
}
