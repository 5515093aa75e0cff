/*
 * Shows a ranked list of bloggers. Each avatar is an IndexImageView whose badge colour and number
 * come from the row position. The constructor replaces the base class's display options with ones
 * rounded to half the large avatar width.
 */
package com.symevo.cnblogs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.util.AppUtils;
import com.symevo.cnblogs.pojo.BloggerItem;
import com.symevo.cnblogs.widget.IndexImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class BloggerAdapter extends BaseFeedAdapter<BloggerItem> {

	public static class BloggerViewHolder {
		public TextView nameView;
		public IndexImageView avatarView;
		public TextView updatedView;
	}

	public BloggerAdapter(Context context) {
		super(context);
		// The radius is half the large avatar size; for example, a 96 px dimension gives a 48 px
		// radius, which rounds a square image into a circle.
		int corner = context.getResources().getDimensionPixelSize(R.dimen.avatar_width_large);
		corner = corner/2;
		// This overwrites the options the super constructor just built, so every image from this
		// adapter uses the larger radius.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_default)
				.showImageOnFail(R.drawable.ic_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(corner)).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BloggerViewHolder holder = null;
		if (convertView == null) {
			holder = new BloggerViewHolder();
			convertView = View.inflate(getContext(),
					R.layout.cnblogs_blogger_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.avatarView = (IndexImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.updatedView = (TextView) convertView
					.findViewById(R.id.tv_updated);
			convertView.setTag(holder);
		} else {
			holder = (BloggerViewHolder) convertView.getTag();
		}
		BloggerItem item = getItem(position);
		// the first three ranks get their own index colour
		switch (position) {
		case 0:
			holder.avatarView.setTextBackground(R.color.red_e51c23);
			break;
		case 1:
			holder.avatarView.setTextBackground(R.color.orange_ff5722);
			break;
		case 2:
			holder.avatarView.setTextBackground(R.color.yellow_ffeb3b);
			break;
		default:
			holder.avatarView.setTextBackground(R.color.blue_03a9f4);
			break;
		}
		// Positions 0 to 8 show ranks 1 to 9; for example, position 0 shows "1". From position 9
		// onward the index is switched off instead of numbered.
		if (position < 9)
			holder.avatarView.setText(String.valueOf(position + 1));
		else
			holder.avatarView.setIndexEnable(false);
		holder.nameView.setText(item.getTitle());
		holder.updatedView.setText(AppUtils.formatRelativeTime(getContext(),
				item.getUpdated()));
		// IndexImageView goes straight to loadImage, which takes an ImageView.
		loadImage(item.getAvatar(), holder.avatarView);
		return convertView;
	}

}
