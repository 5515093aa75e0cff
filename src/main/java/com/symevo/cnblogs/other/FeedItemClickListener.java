package com.symevo.cnblogs.other;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the link a feed row carries as its tag.
 */
public class FeedItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows without a tag ignore the click.
        if (view.getTag() != null) {
            parent.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(view.getTag().toString())));
        }
    }
}
