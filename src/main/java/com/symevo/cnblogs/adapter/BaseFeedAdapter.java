/*
 * Base for list adapters whose rows are the properties list of a Feed. getCount and getItem read
 * that list live. setFeed replaces the feed, and appendFeed grows it in place. Subclasses supply
 * getView and bind images through loadImage, which uses the shared ImageLoader singleton and the
 * rounded display options built in the constructor. A subclass may replace displayOptions after
 * calling super.
 */
package com.symevo.cnblogs.adapter;

import android.content.Context;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.util.NetworkMonitor;
import com.symevo.cnblogs.pojo.Feed;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseFeedAdapter<T> extends BaseAdapter implements View.OnClickListener{
	Context context;
	Feed feed;
	/**
	 * Built in the constructor but not final, so a subclass can swap it. BloggerAdapter does this
	 * with a larger corner radius.
	 */
	DisplayImageOptions displayOptions;
	ImageLoader imageLoader = ImageLoader.getInstance();

	public BaseFeedAdapter(Context context) {
		this.context = context;
		// avatars are drawn rounded with a radius of half their width
		int corner = context.getResources().getDimensionPixelSize(R.dimen.avatar_width);
		corner = corner/2;
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_default)
				.showImageOnFail(R.drawable.ic_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(corner)).build();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setFeed(Feed feed) {
		this.feed = feed;
	}

	public Feed getFeed() {
		return feed;
	}

	/**
	 * A null feed is ignored. With an existing feed, the new properties are added to the current
	 * list in place; otherwise the given feed is adopted. Nothing calls notifyDataSetChanged here,
	 * so callers refresh the list themselves.
	 */
	public void appendFeed(Feed feed) {
		if (feed == null) {
			return;
		}
		if (getFeed() != null) {
			getFeed().getProperties().addAll(feed.getProperties());
		} else {
			setFeed(feed);
		}
	}

	@Override
	public int getCount() {
		// With no feed set the list shows zero rows.
		return getFeed() != null ? getFeed().getProperties().size() : 0;
	}

	@Override
	public T getItem(int position) {
		// Returns null only when there is no feed or it is empty. An out-of-range position on a
		// non-empty list still reaches List.get, and the cast to T trusts that the feed holds the
		// subclass's item type.
		if (getFeed() != null && getFeed().getProperties().size() > 0) {
			return (T)getFeed().getProperties().get(position);
		}
		return null;
	}
	
	/**
	 * Empty by default. Subclasses that register the adapter as a click listener override this.
	 */
	@Override
	public void onClick(View v) {
		
	}

	protected Context getContext() {
		return context;
	}

	protected String getString(int id) {
		return context.getString(id);
	}

	protected String getString(int id, Object... args) {
		return context.getString(id, args);
	}
	
	// falls back to the default icon for invalid urls or when images should not be loaded
	protected void loadImage(String url, ImageView view) {
		if (URLUtil.isValidUrl(url) && NetworkMonitor.getInstance().shouldLoadImages()) {
			imageLoader.displayImage(url, view, displayOptions);
		} else {
			view.setImageResource(R.drawable.ic_default);
		}
	}
}
