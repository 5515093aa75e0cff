/*
 * Hosts a ProfileFragment in the content area and passes it, under the name argument, the blogApp
 * of the profile saved through AppUtils.
 */
package com.symevo.cnblogs.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.symevo.cnblogs.util.AppUtils;

/**
 * The signed-in user's home: ProfileFragment for the stored blogApp.
 */
public class ProfileHome extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        // With a saved state the restored fragment is already in place, so the transaction runs
        // only when savedInstanceState is null.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("name", AppUtils.loadUserProfile(this).blogApp);
            Fragment fragment = new ProfileFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
