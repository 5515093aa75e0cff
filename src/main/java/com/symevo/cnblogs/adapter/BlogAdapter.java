/*
 * Binds blog items in two view types, reporting getViewTypeCount as two. Ordinary posts inflate
 * the home page item layout and fill a seven-field holder. Ad items are placed inside a recycled
 * container. getItemViewType picks the type from isAdview, so ListView only recycles a convertView
 * of the same type into a position. Avatar and author views carry the bound item as their tag, and
 * onClick reads it back to open that author's home.
 */
package com.symevo.cnblogs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.util.AppUtils;
import com.symevo.cnblogs.util.Logger;
import com.symevo.cnblogs.pojo.BlogItem;
import com.symevo.cnblogs.widget.IndexImageView;

public class BlogAdapter extends BaseFeedAdapter<BlogItem> {

	public static class BlogViewHolder {
		public TextView titleView;
		public IndexImageView avatarView;
		public TextView summaryView;
		public TextView authorView;
		public TextView publishedView;
		public TextView viewsView;
		public TextView commentsView;
	}

	public BlogAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BlogViewHolder holder = null;
		if (convertView == null) {
			holder = new BlogViewHolder();
			// Type 0 builds the full holder. Type 1 inflates the recommendation layout and leaves
			// the holder fields unset, since ad rows only use the container itself.
			switch (getItemViewType(position)) {
			case 0:
				convertView = View.inflate(getContext(),
						R.layout.cnblogs_home_page_item, null);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.title);
				holder.avatarView = (IndexImageView) convertView
						.findViewById(R.id.iv_avatar);
				holder.summaryView = (TextView) convertView
						.findViewById(R.id.tv_summary);
				holder.authorView = (TextView) convertView
						.findViewById(R.id.tv_author);
				holder.publishedView = (TextView) convertView
						.findViewById(R.id.tv_published);
				holder.commentsView = (TextView) convertView
						.findViewById(R.id.tv_comments);
				holder.viewsView = (TextView) convertView
						.findViewById(R.id.tv_views);
				break;
			case 1:
				convertView = View.inflate(context, R.layout.recomend_layout,
						null);
				break;
			}

			// Set for both types, so a recycled view of either type always has a holder tag to
			// cast.
			convertView.setTag(holder);
		} else {
			// Recycling is per view type, so this view already matches the current item's layout.
			holder = (BlogViewHolder) convertView.getTag();
		}
		final BlogItem item = getItem(position);
		if (item != null && !item.isAdview()) {
			holder.titleView.setText(AppUtils.fromHtml(item.getTitle()));
			holder.summaryView.setText(AppUtils.fromHtml(item.getSummary()));
			holder.authorView.setText(item.getAuthor().getName());
			holder.publishedView.setText(AppUtils.formatRelativeTime(
					getContext(), item.getPublished()));
			holder.commentsView.setText(getString(R.string.comments_n,
					item.getComments()));
			holder.viewsView.setText(getString(R.string.views_n,
					item.getViews()));
			loadImage(item.getAuthor().getAvatar(), holder.avatarView);
			holder.avatarView.setOnClickListener(this);
			// The tag is refreshed on every bind, so a click reports the item now shown even after
			// the view has been recycled for another position.
			holder.avatarView.setTag(item);
			holder.authorView.setOnClickListener(this);
			holder.authorView.setTag(item);
		} else if(item != null){
			// Any exception while moving the ad view is printed and logged, and the row is
			// returned with whatever it held.
			try {
				// detach the ad view from its previous container before showing it here
				if(item.getAdView().getParent() != null)
					((ViewGroup)item.getAdView().getParent()).removeView(item.getAdView());
				((ViewGroup) convertView).removeAllViews();
				((ViewGroup) convertView).addView(item.getAdView());
			} catch (Exception e) {
				e.printStackTrace();
				Logger.warn("get adview exception");
			}
			
			
		}
		return convertView;
	}
	

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The value must stay within 0 and getViewTypeCount minus one, so 0 is a post and 1 is an
		// ad.
		return getItem(position).isAdview()?1:0;
	}

	@Override
	public void onClick(View v) {
		// Only views tagged with a BlogItem react. Blogapp and author name are passed together to
		// open the user's home.
		if(v.getTag() instanceof BlogItem){
			BlogItem blogItem = (BlogItem) v.getTag();
			String blogapp = blogItem.getBlogapp();
			String author = blogItem.getAuthor().getName();
			AppUtils.openUserHome(getContext(), blogapp, author);
		}
	}

}
