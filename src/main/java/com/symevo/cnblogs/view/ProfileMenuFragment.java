/*
 * Side menu that shows the signed-in user's header (avatar, nickname, blog age) above a fixed list
 * of entries that each start another screen. The profile is read from stored app data; onResume
 * starts ProfileLoadTask when the user has a blog name, and that task posts the avatar URL on the
 * event bus. onEventAsync downloads the image, crops it to a circle off the main thread and posts
 * the drawable back to onEventMainThread, which sets it on the avatar; the bus registration lasts
 * from onStart to onStop. A local broadcast receiver, registered from onCreate to onDestroy,
 * resets the header on logout and reloads it on login.
 */
package com.symevo.cnblogs.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EdgeEffect;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.BackgroundTask;
import com.symevo.cnblogs.LoginActivity;
import com.symevo.cnblogs.bean.User;
import com.symevo.cnblogs.rest.AuthService;
import com.symevo.cnblogs.util.AppUtils;
import com.symevo.cnblogs.util.NetworkMonitor;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.symevo.support.util.Toaster;

import java.lang.reflect.Field;

public class ProfileMenuFragment extends android.support.v4.app.ListFragment {

    @Bind(R.id.iv_avatar)
    ImageView mAvatar;
    @Bind(R.id.tv_name)
    TextView mName;
    @Bind(R.id.tv_age)
    TextView mAge;

    /**
     * Holds the latest profile task so that onDestroy can cancel it.
     */
    BackgroundTask<String, Void, Bundle> loadTask;
    MenuAdapter menuAdapter;
    /**
     * Stored profile whose blogApp and nickname drive the menu extras and the header.
     */
    User user;

    // resets the header and menu to the current (possibly logged out) user
    void resetProfile() {
        user = AppUtils.loadUserProfile(getActivity());
        // The placeholder avatar and labels come back before any new data arrives, so after a
        // logout none of the previous user's details remain.
        mAvatar.setImageResource(R.drawable.avatar_shape);
        mAge.setText("园龄");
        mName.setText("昵称");
        buildMenu();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = AppUtils.loadUserProfile(getActivity());
        // Both actions must stay in this filter. The same receiver is unregistered in onDestroy().
        IntentFilter filter = new IntentFilter("com.symevo.cnblogs.cache.action.LOGIN_SUCCESS");
        filter.addAction("com.symevo.cnblogs.cache.action.LOGOUT");
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginReceiver, filter);
    }

    /**
     * The field initializer runs before onCreate, so the receiver exists by the time it is
     * registered.
     */
    BroadcastReceiver loginReceiver = new LoginReceiver(this);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_left, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = getListView();
        // overscroll distance: screen width in pixels
        final float overscrollDistance = getResources().getDisplayMetrics().widthPixels;
        // set overscroll distance
        String fieldName = "mOverscrollDistance";
        String edgeGlowTop = "mEdgeGlowTop";
        String edgeGlowBottom = "mEdgeGlowBottom";
        try {
            Field f = AbsListView.class.getDeclaredField(fieldName);
            f.setAccessible(true);
            // For example, on a screen 1080 pixels wide the list may overscroll by up to 1080
            // pixels.
            f.setInt(listView, (int) overscrollDistance);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // set overscroll effect
        try {
            // Both glow fields are looked up before either is styled, so if one is missing neither
            // glow gets styled.
            Field glowTop = AbsListView.class.getDeclaredField(edgeGlowTop);
            Field glowBottom = AbsListView.class.getDeclaredField(edgeGlowBottom);
            glowTop.setAccessible(true);
            glowBottom.setAccessible(true);
            Toaster.styleEdgeEffect((EdgeEffect) glowTop.get(listView));
            Toaster.styleEdgeEffect((EdgeEffect) glowBottom.get(listView));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // The adapter must exist before buildMenu writes into it. Items are filled before
        // setListAdapter, so the list shows them at once.
        menuAdapter = new MenuAdapter();
        buildMenu();
        setListAdapter(menuAdapter);
        AvatarClickListener clickListener = new AvatarClickListener(this);
        mAvatar.setOnClickListener(clickListener);
        // The avatar and the info block share one listener, so both open the login screen.
        View info = view.findViewById(R.id.ll_info);
        info.setOnClickListener(clickListener);

    }

    /**
     * Rebuilds the six entries. Each target is "class:" plus a fully qualified class name, which
     * onListItemClick splits off and loads. Only the followers entry carries extras: tab 0 and the
     * user's blogApp.
     */
    final void buildMenu() {
        // add more item
        final String prefix = "class:";
        Bundle bundle = new Bundle();
        bundle.putInt("tab_index", 0);
        bundle.putString("blogapp", user.blogApp);
        MenuEntry followers = new MenuEntry(R.drawable.ic_people_white_36dp, "粉丝列表", prefix + FollowerFolloweeActivity.class.getName());
        followers.extras = bundle;

        menuAdapter.items = new MenuEntry[]{
                new MenuEntry(R.drawable.ic_mode_edit_white_36dp, "写博客", prefix + EditPostActivity.class.getName()),
                new MenuEntry(R.drawable.ic_home_white_36dp, "我的主页", prefix + ProfileHome.class.getName()),
                new MenuEntry(R.drawable.ic_stars_white_36dp, "我的收藏", prefix + CollectionsActivity.class.getName()),
                followers,
                new MenuEntry(R.drawable.ic_person_add_white_36dp, "推荐博主", prefix + BloggerRankActivity.class.getName()),
                new MenuEntry(R.drawable.ic_settings_white_36dp, "应用设置", prefix + SettingCompactActivity.class.getName())
        };
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onStart() {
        super.onStart();
        de.greenrobot.event.EventBus.getDefault().register(this);
        // Shows the stored nickname once the views exist; an empty nickname leaves the placeholder
        // text.
        if (!TextUtils.isEmpty(user.nickname)) {
            mName.setText(user.nickname);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A header is fetched only for users with a blog name, so a logged-out user sends no
        // request.
        if (!TextUtils.isEmpty(user.blogApp)) {
            loadUserInfo();
        }
    }

    final void loadUserInfo() {
        loadTask = new ProfileLoadTask(this);
        // Reads the profile if it was never read, so executeTask gets a blogApp from a non-null
        // user.
        if (user == null) {
            user = AppUtils.loadUserProfile(getActivity());
        }
        loadTask.executeTask(user.blogApp);
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        MenuEntry item = menuAdapter.getMenuItem(position);
        if (item == null || item.target == null) return;
        // For example, "class:com.symevo.cnblogs.view.ProfileHome" splits into "class" and the
        // class name. A target with no colon, or with nothing after it, is ignored.
        String[] info = item.target.split(":");
        if (info.length <= 1 || TextUtils.isEmpty(info[1])) return;
        try {
            Intent intent = new Intent(getActivity(), Class.forName(info[1]));
            if (item.extras != null) intent.putExtras(item.extras);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * The bus calls this on a background thread for each String posted, here the avatar URL from
     * ProfileLoadTask, so the blocking image load stays off the UI thread.
     */
    public void onEventAsync(String avatarPath) {
        Resources resources = getResources();
        Bitmap src = ImageLoader.getInstance().loadImageSync(avatarPath);
        Bitmap target = Bitmap
                .createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        // Side of the largest centered square. For example, a 200x100 image gives width 100 and
        // the rect (50,0)-(150,100).
        int width = Math.min(src.getWidth(), src.getHeight());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        RectF rectF = new RectF(
                (src.getWidth() - width) / 2f,
                (src.getHeight() - width) / 2f,
                width + (src.getWidth() - width) / 2f,
                width + (src.getHeight() - width) / 2f
        );
        // A corner radius of half the side turns the rounded rect into a circle.
        canvas.drawRoundRect(rectF, width / 2f, width / 2f, paint);
        // SRC_IN keeps the photo only where the circle was drawn, so the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect bounds = new Rect(0, 0, src.getWidth(), src.getHeight());
        canvas.drawBitmap(src, bounds, bounds, paint);
        BitmapDrawable drawable = new BitmapDrawable(resources, target);
        // Posting the Drawable hands it to onEventMainThread on the UI thread, because views may
        // only be changed there.
        de.greenrobot.event.EventBus.getDefault().post(drawable);
    }

    public void onEventMainThread(Drawable avatar) {
        mAvatar.setImageDrawable(avatar);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Pairs with the register call in onStart(). Without it, events would keep reaching a stopped
        // fragment.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (loadTask != null) loadTask.cancel(true);
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginReceiver);
    }

    /**
     * One menu row: an icon resource, a label, a "class:" target and optional extras for the
     * intent it starts.
     */
    static final class MenuEntry {
        int iconRes;
        String title;
        String target;
        Bundle extras;

        public MenuEntry(int iconRes, String title, String target) {
            this.iconRes = iconRes;
            this.title = title;
            this.target = target;
        }
    }

    static final class MenuAdapter extends BaseAdapter {
        MenuEntry[] items;

        @Override
        public final Object getItem(int position) {
            return getMenuItem(position);
        }

        @Override
        public final int getCount() {
            // With null items the list is empty.
            return items == null ? 0 : items.length;
        }

        public final MenuEntry getMenuItem(int position) {
            return items == null ? null : items[position];
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given. For a null item the row keeps its old icon
            // and label.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.left_item_layout, null);
            }
            TextView label = (TextView) convertView.findViewById(R.id.tv_label);
            ImageView indicator = (ImageView) convertView.findViewById(R.id.iv_icon);
            MenuEntry item = getMenuItem(position);
            if (item != null) {
                indicator.setImageResource(item.iconRes);
                label.setText(item.title);
            }
            return convertView;
        }
    }

    /**
     * Both actions first reset the header and menu to the stored user; LOGIN_SUCCESS then shows the
     * new user's name and loads the rest of the header.
     */
    static final class LoginReceiver extends BroadcastReceiver {
        final ProfileMenuFragment fragment;

        LoginReceiver(ProfileMenuFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            fragment.resetProfile();
            if ("com.symevo.cnblogs.cache.action.LOGIN_SUCCESS".equals(intent.getAction())) {
                fragment.mName.setText(fragment.user.nickname);
                fragment.loadUserInfo();
            }
        }
    }

    static final class AvatarClickListener implements View.OnClickListener {
        final ProfileMenuFragment fragment;

        AvatarClickListener(ProfileMenuFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.startActivity(new Intent(v.getContext(), LoginActivity.class));
        }
    }

    /**
     * Fetches the user's home page: the join time goes into the age label and the avatar URL is
     * posted for onEventAsync to round.
     */
    static final class ProfileLoadTask extends BackgroundTask<String, Void, Bundle> {
        final ProfileMenuFragment fragment;

        ProfileLoadTask(ProfileMenuFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected Bundle doInBackground(String... params) {
            // params[0] is the blogApp passed by loadUserInfo.
            return AuthService.fetchUserInfo(params[0]);
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
            // An empty join time keeps the placeholder age label.
            String joinTime = bundle.getString("join_time");
            if (!TextUtils.isEmpty(joinTime)) {
                fragment.mAge.setText("园龄：" + joinTime);
            }
            String avatar = bundle.getString("avatar");
            // The URL is posted only if it is http or https and NetworkMonitor allows images;
            // otherwise the placeholder avatar stays.
            if (URLUtil.isNetworkUrl(avatar) && NetworkMonitor.getInstance().shouldLoadImages()) {
                de.greenrobot.event.EventBus.getDefault().post(avatar);
            }
        }
    }

}
