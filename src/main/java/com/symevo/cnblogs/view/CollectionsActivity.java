/*
 * Screen listing link items parsed from the collections HTML page. A reload shows the loading
 * status and, 500 ms later, posts the activity's simple class name as a String event; onEventAsync
 * fetches the page on a background thread, parses it with jsoup into WzLinkItem objects and posts
 * an ItemsEvent, a LoginHitEvent or a SubscriberExceptionEvent. The main-thread handlers fill the
 * adapter, or show a failed status and, when needed, the login dialog. A load starts on resume
 * when logged in with an empty list, from the refresh menu item and from the status view's action.
 */
package com.symevo.cnblogs.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;
import butterknife.Bind;
import butterknife.ButterKnife;

import com.symevo.cnblogs.LoginActivity;
import com.symevo.cnblogs.R;
import com.symevo.cnblogs.bean.WzLinkItem;
import com.symevo.cnblogs.pojo.LoginHitEvent;
import com.symevo.cnblogs.rest.RestClient;
import com.symevo.cnblogs.util.AppUtils;
import com.symevo.cnblogs.widget.ConfirmDialog;
import com.symevo.cnblogs.widget.StatusView;

import org.jsoup.select.Elements;
import org.jsoup.select.Selector;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.List;

public class CollectionsActivity extends BaseActivity implements PostDialogHost.LoginPromptListener, StatusView.OnActionListener {
    @Bind(R.id.lv_data)
    ListView mListView;
    @Bind(R.id.empty)
    StatusView mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.collection_list);
        ButterKnife.bind(this);
        // The adapter is set here, before any load, so the ItemsEvent handler can cast it and fill
        // it.
        mListView.setAdapter(new ItemAdapter());
        mListView.setOnItemClickListener(new ItemClickListener(this));
        mEmptyView.setOnActionListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Not logged in: ask to log in and hide the status view; no load starts in that case.
        if (!AppUtils.isLoggedIn(this)) {
            AppUtils.showLoginDialog(this, this);
            mEmptyView.hideContent();
        } else if (mListView.getAdapter() == null || mListView.getAdapter().getCount() <= 0) {
            reloadCollections();
        }
    }

    @Override
    public final void onLoginPromptConfirm(ConfirmDialog dialog) {
        dialog.setShowing(false);
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public final void onLoginPromptCancel(ConfirmDialog dialog) {
        dialog.setShowing(false);
        // Declining to log in closes the screen rather than showing an empty list.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.action_refresh) {
            reloadCollections();
        } else handled = super.onOptionsItemSelected(item);
        return handled;
    }

    private void reloadCollections() {
        // The load starts 500 ms later through RefreshTask, while the status text and loading
        // state below appear at once.
        mListView.postDelayed(new RefreshTask(this), 500);
        mEmptyView.setStatusText(R.string.loading);
        mEmptyView.showLoading();
    }

    @Override
    public void onClick(View v) {
        reloadCollections();
    }

    /**
     * Any String event reaches this handler, since EventBus matches by type; RefreshTask's class
     * name is the key used here. It runs on a background thread, so the blocking fetch stays off
     * the main thread.
     */
    public void onEventAsync(String key) {
        String html = RestClient.getHomeService().myCollections();
        // An empty body yields a SubscriberExceptionEvent instead of items; the handler for it below
        // shows the failure.
        if (TextUtils.isEmpty(html)) {
            EventBus.getDefault().post(new SubscriberExceptionEvent(EventBus.getDefault(), null, key, this));
        } else {
            Document home = org.jsoup.Jsoup.parse(html);
            // Each .link_content block yields one item: the summary when present, and url and
            // title from the link under .url.
            Elements items = Selector.select(".link_content", home);
            List<WzLinkItem> list = new ArrayList<WzLinkItem>();
            for (Element item : items) {
                WzLinkItem linkItem = new WzLinkItem();
                Elements el = Selector.select(".summary", item);
                if (!el.isEmpty()) {
                    linkItem.summary = el.text();
                }
                el = Selector.select(".url a", item);
                linkItem.url = el.attr("href");
                linkItem.title = el.attr("title");
                list.add(linkItem);
            }
            // Memos are paired with items by order, so the third .link_memo fills the third item;
            // memos and contents must come in the same order, and more memos than items would make
            // list.get throw IndexOutOfBoundsException.
            int i = 0;
            Elements memos = Selector.select(".link_memo", home);
            for (Element memo : memos) {
                WzLinkItem linkItem = list.get(i);
                linkItem.userCount = Selector.select(".wz_item_count", memo).text();
                Elements date = Selector.select(".date", memo);
                // dateTitle takes the date element's title attribute and date its visible text;
                // getView shows both.
                linkItem.dateTitle = date.attr("title");
                linkItem.date = date.text();
                Elements tag = Selector.select(".tag a", memo);
                if (!tag.isEmpty()) {
                    linkItem.tag = tag.text();
                }
                i++;
            }

            // An empty list alone is a valid empty result; it counts as a login redirect only when
            // AppUtils.isLoginPage recognises the HTML.
            if (list.isEmpty() && AppUtils.isLoginPage(html)) {
                // hit need login
                EventBus.getDefault().post(new LoginHitEvent(true));
            } else {
                // Posted from the background thread; the ItemsEvent handler applies it on the main
                // thread.
                ItemsEvent event = new ItemsEvent();
                event.items = list;
                EventBus.getDefault().post(event);
            }
        }
    }

    public void onEventMainThread(ItemsEvent event) {
        mEmptyView.hideContent();
        ItemAdapter adapter = (ItemAdapter) mListView.getAdapter();
        // Replaces the adapter's list outright rather than appending, then redraws.
        adapter.items = event.items;
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(LoginHitEvent event) {
        // setStatusText returns the status view, so the failure image is shown on the same view
        // before the login prompt opens again.
        mEmptyView.setStatusText(R.string.load_failed).showImage();
        AppUtils.showLoginDialog(this, this);
    }

    public void onEventMainThread(SubscriberExceptionEvent failure) {
        // Only failures whose causingEvent is a String or ItemsEvent are shown; all others are ignored.
        if (failure.causingEvent instanceof String || failure.causingEvent instanceof ItemsEvent) {
            mEmptyView.setStatusText(R.string.load_failed).showImage();
        }
    }

    /**
     * Carries the parsed list from the background thread to the main thread.
     */
    static final class ItemsEvent {
        List<WzLinkItem> items;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Matches the register call in onStart; a load that finishes while the activity is stopped
        // posts its event with no subscriber here, and the next resume reloads if the list is
        // still empty.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Adapter backed by a list that the ItemsEvent handler replaces; a null list counts as zero
     * rows and null items.
     */
    static final class ItemAdapter extends BaseAdapter {
        List<WzLinkItem> items;

        @Override
        public final Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public final int getCount() {
            return items == null ? 0 : items.size();
        }

        private WzLinkItem getItemAt(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder kept in convertView's tag; otherwise it inflates a row, binds a
            // new Holder to it and stores the holder as the tag, so later calls skip the view
            // lookups.
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(parent.getContext(), R.layout.collection_item, null);
                ButterKnife.bind(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            WzLinkItem item = getItemAt(position);
            if (item != null) {
                holder.title.setText(item.title);
                // Visibility is set on both branches because recycled rows keep whatever
                // visibility they had last.
                if (TextUtils.isEmpty(item.summary)) {
                    holder.summary.setVisibility(View.GONE);
                } else {
                    holder.summary.setVisibility(View.VISIBLE);
                    holder.summary.setText(item.summary);
                }
                holder.count.setText(parent.getContext().getString(R.string.collect_user_count, item.userCount));
                // The time format string takes date first and dateTitle second.
                holder.time.setText(parent.getContext().getString(R.string.collect_time, item.date, item.dateTitle));
            }
            return convertView;
        }
    }

    /**
     * A tap opens the link.
     */
    static final class ItemClickListener implements AdapterView.OnItemClickListener {
        final CollectionsActivity activity;

        ItemClickListener(CollectionsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            WzLinkItem item = (WzLinkItem) parent.getItemAtPosition(position);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.url)));
        }
    }

    /**
     * Starts the load: posts its key, which onEventAsync receives on a background thread.
     */
    static final class RefreshTask implements Runnable {
        final CollectionsActivity activity;

        RefreshTask(CollectionsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The key is the activity's simple class name, e.g. CollectionsActivity; onEventAsync
            // uses it only as the causing event of a failure.
            EventBus.getDefault().post(activity.getClass().getSimpleName());
        }
    }

    /**
     * Row views looked up once per inflated row and reused through the row's tag.
     */
    static class Holder {
        @Bind(R.id.tv_title)
        TextView title;
        @Bind(R.id.tv_summary)
        TextView summary;
        @Bind(R.id.tv_count)
        TextView count;
        @Bind(R.id.tv_date)
        TextView time;
    }


}
