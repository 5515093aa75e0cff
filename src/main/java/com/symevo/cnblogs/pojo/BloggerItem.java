/*
 * A blogger entry that adds a title, update time, avatar and blogapp to the inherited id. It
 * implements Parcelable, so it can be placed in Intents and Bundles.
 */
package com.symevo.cnblogs.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class BloggerItem extends FeedItem implements Parcelable {
    String title;
    String updated;
    String avatar;
    String blogapp;

    public String getTitle() {
        return title;
    }

    public String getUpdated() {
        return updated;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBlogapp() {
        return blogapp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match CREATOR's reads.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(updated);
        parcel.writeString(avatar);
        parcel.writeString(blogapp);
    }

    public static final Creator<BloggerItem> CREATOR = new Creator<BloggerItem>() {
        @Override
        public BloggerItem createFromParcel(Parcel parcel) {
            // Fields are read in the order writeToParcel wrote them: id, title, updated, avatar,
            // blogapp. A new field must be added at the same position in both methods, or every
            // later field is read into the wrong slot.
            BloggerItem item = new BloggerItem();
            item.id = parcel.readString();
            item.title = parcel.readString();
            item.updated = parcel.readString();
            item.avatar = parcel.readString();
            item.blogapp = parcel.readString();
            return item;
        }

        @Override
        public BloggerItem[] newArray(int size) {
            return new BloggerItem[size];
        }
    };
}
