/*
 * Shows news items in the home page item layout with a single view type. The author slot shows the
 * news source name, and the avatar slot shows the topic icon. The holder kept in each row's tag
 * saves repeating findViewById when rows are recycled.
 */
package com.symevo.cnblogs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.util.AppUtils;
import com.symevo.cnblogs.pojo.CnblogsNewsItem;

public class NewsAdapter extends BaseFeedAdapter<CnblogsNewsItem> {

	static class NewsViewHolder {
		TextView titleView;
		ImageView iconView;
		TextView summaryView;
		TextView sourceView;
		TextView publishedView;
		TextView viewsView;
		TextView commentsView;
	}

	public NewsAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsViewHolder holder = null;
		if (convertView == null) {
			holder = new NewsViewHolder();
			convertView = View.inflate(getContext(),
					R.layout.cnblogs_home_page_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.summaryView = (TextView) convertView
					.findViewById(R.id.tv_summary);
			// The author text view is reused to show the news source.
			holder.sourceView = (TextView) convertView
					.findViewById(R.id.tv_author);
			holder.publishedView = (TextView) convertView
					.findViewById(R.id.tv_published);
			holder.commentsView = (TextView) convertView
					.findViewById(R.id.tv_comments);
			holder.viewsView = (TextView) convertView
					.findViewById(R.id.tv_views);
			convertView.setTag(holder);
		} else {
			holder = (NewsViewHolder) convertView.getTag();
		}
		// There is no null check; ListView only calls getView for positions below getCount, which
		// is zero without a feed.
		CnblogsNewsItem item = getItem(position);
		// Title and summary go through fromHtml so markup in them is rendered. The published time
		// is shown relative to now.
		holder.titleView.setText(AppUtils.fromHtml(item.getTitle()));
		holder.summaryView.setText(AppUtils.fromHtml(item.getSummary()));
		holder.sourceView.setText(item.getSourceName());
		holder.publishedView.setText(AppUtils.formatRelativeTime(getContext(),
				item.getPublished()));
		holder.commentsView.setText(getString(R.string.comments_n,
				item.getComments()));
		holder.viewsView.setText(getString(R.string.views_n, item.getViews()));
		// The topic icon uses the base class's rounded options. When the url is invalid or images
		// are not being loaded, it falls back to the default icon.
		loadImage(item.getTopicIcon(), holder.iconView);
		return convertView;
	}

}
