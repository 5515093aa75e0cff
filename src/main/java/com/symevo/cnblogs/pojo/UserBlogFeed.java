package com.symevo.cnblogs.pojo;

/**
 * A user's posts; the feed itself carries the user's logo, post count and author.
 */
public class UserBlogFeed extends Feed<BlogItem> {
    String logo;
    int postcount;
    Author author;

    public String getLogo() {
        return logo;
    }

    public int getPostcount() {
        return postcount;
    }

    public Author getAuthor() {
        return author;
    }
}
