package com.symevo.cnblogs.pojo;

import android.view.View;

/**
 * A blog post entry. Dates are kept as the ISO strings the feed carries. An item holding an ad
 * view is an ad row, not a post.
 */
public class BlogItem extends FeedItem {
    String title;
    String summary;
    String published;
    Author author;
    Link link;
    String blogapp;
    int views;
    int comments;
    View adView;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getPublished() {
        return published;
    }

    public Author getAuthor() {
        return author;
    }

    public Link getLink() {
        return link;
    }

    public String getBlogapp() {
        return blogapp;
    }

    public int getViews() {
        return views;
    }

    public int getComments() {
        return comments;
    }

    public boolean isAdview() {
        return adView != null;
    }

    public View getAdView() {
        return adView;
    }
}
