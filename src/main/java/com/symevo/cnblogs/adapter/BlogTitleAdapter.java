/*
 * Shows blog items as compact rows in the home page item layout, with a single view type. When
 * each row is inflated, the avatar, author and published views are hidden once. Every bind still
 * sets text and an image on those hidden views, but only the title, summary, comment count and
 * view count are visible.
 */
package com.symevo.cnblogs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.util.AppUtils;
import com.symevo.cnblogs.pojo.BlogItem;

public class BlogTitleAdapter extends BaseFeedAdapter<BlogItem> {

	static class BlogTitleViewHolder {
		TextView titleView;
		ImageView iconView;
		TextView summaryView;
		TextView authorView;
		TextView publishedView;
		TextView viewsView;
		TextView commentsView;
	}

	public BlogTitleAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BlogTitleViewHolder holder = null;
		if (convertView == null) {
			holder = new BlogTitleViewHolder();
			convertView = View.inflate(getContext(),
					R.layout.cnblogs_home_page_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			// Visibility persists on recycled rows, so it only needs setting when the view is
			// first created.
			holder.iconView.setVisibility(View.GONE);
			holder.summaryView = (TextView) convertView
					.findViewById(R.id.tv_summary);
			holder.authorView = (TextView) convertView
					.findViewById(R.id.tv_author);
			holder.authorView.setVisibility(View.GONE);
			holder.publishedView = (TextView) convertView
					.findViewById(R.id.tv_published);
			holder.publishedView.setVisibility(View.GONE);
			holder.commentsView = (TextView) convertView
					.findViewById(R.id.tv_comments);
			holder.viewsView = (TextView) convertView
					.findViewById(R.id.tv_views);
			convertView.setTag(holder);
		} else {
			holder = (BlogTitleViewHolder) convertView.getTag();
		}
		// The item is used without a null check. getView is only reached for positions below
		// getCount, which is zero when no feed is set.
		BlogItem item = getItem(position);
		holder.titleView.setText(AppUtils.fromHtml(item.getTitle()));
		holder.summaryView.setText(AppUtils.fromHtml(item.getSummary()));
		holder.authorView.setText(item.getAuthor().getName());
		holder.publishedView.setText(AppUtils.formatRelativeTime(getContext(),
				item.getPublished()));
		holder.commentsView.setText(getString(R.string.comments_n,
				item.getComments()));
		holder.viewsView.setText(getString(R.string.views_n, item.getViews()));
		// The avatar is still loaded into the hidden icon view, using the base class's fallback to
		// the default icon.
		loadImage(item.getAuthor().getAvatar(), holder.iconView);
		return convertView;
	}

}
