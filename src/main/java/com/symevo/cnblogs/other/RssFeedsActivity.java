/*
 * Shows one fixed feed as a list. The adapter comes from FeedAdapters.loadAdapter using the atom
 * item layout, and item clicks go to FeedItemClickListener.
 */
package com.symevo.cnblogs.other;

import android.app.ListActivity;
import android.net.Uri;
import android.os.Bundle;

import com.symevo.cnblogs.R;

public class RssFeedsActivity extends ListActivity {

    private static final String FEED_URL = "http://feed.cnblogs.com/blog/sitehome/rss";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss_feeds_list);
        // Uri.encode escapes ':' and '/' in the feed URL so it stays one query value inside the
        // content URI.
        setListAdapter(FeedAdapters.loadAdapter(this, R.xml.atom_base_item,
                "content://xmldocument/?url=" + Uri.encode(FEED_URL)));
        getListView().setOnItemClickListener(new FeedItemClickListener());
    }

}
