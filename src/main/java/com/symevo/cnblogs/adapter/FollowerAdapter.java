/*
 * Lists followers from its own BlogSummary list rather than from a Feed. It overrides getCount and
 * getItem so the inherited feed is never read for rows, and marks getFeed deprecated. setFollowers
 * replaces the list and appendFollowers grows it; both notify the ListView so it redraws.
 */
package com.symevo.cnblogs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.bean.BlogSummary;
import com.symevo.cnblogs.pojo.Feed;
import com.symevo.cnblogs.widget.IndexImageView;

import java.util.List;

public class FollowerAdapter extends BaseFeedAdapter {
	List<BlogSummary> followers;

	static class FollowerViewHolder {
		public IndexImageView avatarView;
		public TextView nameView;
	}

	public FollowerAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return followers != null ? followers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getFollower(position);
	}

	public BlogSummary getFollower(int position) {
		// Positions at or past the end return null; for example, with three followers, position 3
		// gives null.
		return followers.size() > position ? followers.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setFollowers(List<BlogSummary> followers) {
		this.followers = followers;
		notifyDataSetChanged();
	}

	public void appendFollowers(List<BlogSummary> followers) {
		// The first call adopts the caller's list. Later calls add to that same list object in
		// place.
		if (this.followers != null)
			this.followers.addAll(followers);
		else
			this.followers = followers;
		notifyDataSetChanged();
	}

	@Override
	@Deprecated
	public Feed getFeed() {
		return super.getFeed();
	}

	public List<BlogSummary> getFollowers() {
		return followers;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FollowerViewHolder holder;
		if (convertView == null) {
			holder = new FollowerViewHolder();
			convertView = View.inflate(context, R.layout.follower_item, null);
			holder.avatarView = (IndexImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (FollowerViewHolder) convertView.getTag();
		}
		BlogSummary item = getFollower(position);
		// Only filled when a follower exists for this position.
		if (item != null) {
			// The summary's title field is what gets handed to loadImage as the avatar url. The
			// author field becomes the shown name.
			loadImage(item.title, holder.avatarView);
			holder.nameView.setText(item.author);
		}
		return convertView;
	}

}
