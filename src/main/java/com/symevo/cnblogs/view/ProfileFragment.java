/*
 * Turns the user blog list into the signed-in user's profile screen. The header first shows
 * follower, followee and membership-age counts from the "profile" shared preferences. A background
 * fetch through AuthService then refreshes them and saves the result back to those preferences.
 * Tapping the avatar opens LoginActivity. Tapping a count opens FollowerFolloweeActivity at the
 * matching tab, once AppUtils reports no login is needed. Any pending fetch is cancelled in
 * onDestroyView.
 */
package com.symevo.cnblogs.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.symevo.cnblogs.BackgroundTask;
import com.symevo.cnblogs.LoginActivity;
import com.symevo.cnblogs.R;
import com.symevo.cnblogs.bean.User;
import com.symevo.cnblogs.util.AppUtils;
import com.symevo.cnblogs.util.NetworkMonitor;
import com.symevo.cnblogs.rest.AuthService;
import com.symevo.cnblogs.widget.IndexImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ProfileFragment extends UserBlogListFragment implements View.OnClickListener {
    TextView joinTimeView, followersView, followeesView;
    BackgroundTask<String, Void, Bundle> userInfoTask;
    User user;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super.onViewCreated has already built the header through createHeaderView, so the views
        // loadUserInfo fills exist. The fetch only starts when the stored profile has a non-empty
        // blogApp.
        user = AppUtils.loadUserProfile(getActivity());
        if (!TextUtils.isEmpty(user.blogApp)) {
            loadUserInfo();
        }
    }

    @Override
    protected View createHeaderView() {
        // Replaces the parent's short header; the parent adds the returned view to the list.
        View itemView = View.inflate(getActivity(), R.layout.profile_header, null);
        initViews(itemView);
        return itemView;
    }

    private void initViews(View itemView) {
        followersView = (TextView) itemView.findViewById(R.id.tv_followers);
        followeesView = (TextView) itemView.findViewById(R.id.tv_followees);
        joinTimeView = (TextView) itemView.findViewById(R.id.tv_join_time);
        // Missing keys fall back to 0 and an empty string, so before any fetch the header shows
        // zero counts and no avatar.
        SharedPreferences profile = getActivity().getSharedPreferences("profile", Activity.MODE_PRIVATE);
        int followees = profile.getInt("followees", 0);
        int followers = profile.getInt("followers", 0);
        String join = profile.getString("join_time", "");
        String avatar = profile.getString("avatar", "");
        // Each label renders as the number, a line break and a grey caption.
        followersView.setText(Html.fromHtml(followers + "<br/><font color='#9e9e9e'>粉丝</font>"));
        followeesView.setText(Html.fromHtml(followees + "<br/><font color='#9e9e9e'>关注</font>"));
        joinTimeView.setText(Html.fromHtml(join + "<br/><font color='#9e9e9e'>园龄</font>"));
        IndexImageView iv = (IndexImageView) itemView.findViewById(R.id.iv_avatar);
        // avatarOptions is built in the parent's onCreate, which runs before this view setup.
        if (URLUtil.isNetworkUrl(avatar) && NetworkMonitor.getInstance().shouldLoadImages()) {
            ImageLoader.getInstance().displayImage(avatar, iv, avatarOptions);
        }
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), LoginActivity.class);
                startActivity(intent);
            }
        });
        followersView.setOnClickListener(this);
        followeesView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Navigation happens only when this returns false.
        boolean shouldLogin = AppUtils.showLoginDialogIfNeeded(getActivity());
        if (!shouldLogin) {
            // Any view other than followeesView, which means followersView, opens tab 0.
            int index = v == followeesView ? 1 : 0;
            Intent intent = new Intent(getActivity(), FollowerFolloweeActivity.class);
            intent.putExtra("tab_index", index);
            // The follower screen receives the blogApp of the profile loaded in onViewCreated.
            intent.putExtra("blogapp", user.blogApp);
            startActivity(intent);
        }
    }

    private void loadUserInfo() {
        userInfoTask = new BackgroundTask<String, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(String... params) {
                // params[0] is the blogApp passed to executeTask below.
                return AuthService.fetchUserInfo(params[0]);
            }

            @Override
            protected void onPostExecute(Bundle bundle) {
                showUserInfo(bundle);
            }

            protected void showUserInfo(Bundle bundle) {
                // The update is skipped while the fragment is being removed.
                if (!isRemoving()) {
                    followersView.setText(Html.fromHtml(bundle.getInt("followers") + "<br/><font color='#9e9e9e'>粉丝</font>"));
                    followeesView.setText(Html.fromHtml(bundle.getInt("followees") + "<br/><font color='#9e9e9e'>关注</font>"));
                    joinTimeView.setText(Html.fromHtml(bundle.getString("join_time") + "<br/><font color='#9e9e9e'>园龄</font>"));
                    if (NetworkMonitor.getInstance().shouldLoadImages()) {
                        ImageLoader.getInstance().displayImage(bundle.getString("avatar"), (IndexImageView) headerView.findViewById(R.id.iv_avatar), avatarOptions);
                    }
                    // The fresh values are stored so the next initViews starts from them.
                    AppUtils.saveBundleToProfile(getActivity(), bundle);
                }
            }
        };
        // Falls back to the stored profile if user is not set yet.
        if (user == null) {
            user = AppUtils.loadUserProfile(getActivity());
        }
        userInfoTask.executeTask(user.blogApp);
    }

    /**
     * Same as the parent's header update but without the avatar load; here the avatar comes from
     * the stored profile or the user info fetch.
     */
    @Override
    protected void updateHeaderViews() {
        ((TextView) headerView.findViewById(R.id.tv_post_count)).setText(getString(R.string.post_count, postCount));
        ((TextView) headerView.findViewById(R.id.tv_home_link)).setText(getString(R.string.user_home, authorUri));
        ((TextView) headerView.findViewById(R.id.tv_user_name)).setText(authorName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null until loadUserInfo has run, which happens only when blogApp is non-empty.
        if (userInfoTask != null) {
            userInfoTask.cancel(true);
        }
    }
}
