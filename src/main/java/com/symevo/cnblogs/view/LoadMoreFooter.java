/*
 * Wraps the list footer inflated from footer_layout and switches it between a load-more text and a
 * loading row. showLoading and showLoadMore each show one of the two and hide the other. The text
 * setters return the footer so calls can be chained.
 */
package com.symevo.cnblogs.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.symevo.cnblogs.R;

public class LoadMoreFooter {
    private View footerView;

    public LoadMoreFooter(Context context) {
        footerView =  View.inflate(context, R.layout.footer_layout, null);
    }

    public View getView() {
        return footerView;
    }

    public void setOnLoadMoreListener(View.OnClickListener listener) {
        // The listener sits on the load-more text only, so taps do nothing while the loading row
        // is shown and the text is GONE.
        footerView.findViewById(R.id.tv_load_more).setOnClickListener(listener);
    }

    public void setVisibility(int visibility) {
        footerView.setVisibility(visibility);
    }

    public void showLoading() {
        footerView.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        footerView.findViewById(R.id.tv_load_more).setVisibility(View.GONE);
    }

    /**
     * Changes only the label. It does not switch which part of the footer is visible.
     */
    public LoadMoreFooter setLoadingText(CharSequence txt) {
        ((TextView) footerView.findViewById(R.id.tv_loading)).setText(txt);
        return this;
    }
    public LoadMoreFooter setLoadMoreText(int id) {
        ((TextView) footerView.findViewById(R.id.tv_load_more)).setText(id);
        return this;
    }

    public void showLoadMore() {
        footerView.findViewById(R.id.ll_loading).setVisibility(View.GONE);
        footerView.findViewById(R.id.tv_load_more).setVisibility(View.VISIBLE);
    }

}
