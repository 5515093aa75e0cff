/*
 * Retrofit interface mapping GETs on the open API to Atom feed types that AtomConverter fills. A
 * method that returns a feed blocks its calling thread. An overload ending in a Callback returns
 * at once and hands the feed or a RetrofitError to that callback.
 */
package com.symevo.cnblogs.rest;

import com.symevo.cnblogs.pojo.BloggerFeed;
import com.symevo.cnblogs.pojo.CnblogsNewsFeed;
import com.symevo.cnblogs.pojo.HomeBlogFeed;
import com.symevo.cnblogs.pojo.UserBlogFeed;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * The open API's Atom feeds. Paths start with their host (see RestClient).
 */
public interface FeedService {
    /**
     * Blocks until the reply is parsed, so call it off the main thread; a failed request is thrown
     * as a RetrofitError.
     */
    @GET("/wcf.open.cnblogs.com/blog/sitehome/paged/{pageIndex}/{pageSize}")
    HomeBlogFeed getCnblogsHomeFeed(@Path("pageIndex") int pageIndex, @Path("pageSize") int pageSize);

    @GET("/wcf.open.cnblogs.com/blog/sitehome/paged/{pageIndex}/{pageSize}")
    void getCnblogsHomeFeed(@Path("pageIndex") int pageIndex, @Path("pageSize") int pageSize, Callback<HomeBlogFeed> callback);

    /**
     * count sets how many posts come back; the path takes no page index.
     */
    @GET("/wcf.open.cnblogs.com/blog/48HoursTopViewPosts/{count}")
    void getTopBlogsIn48Hours(@Path("count") int count, Callback<HomeBlogFeed> callback);

    @GET("/wcf.open.cnblogs.com/news/recent/paged/{pageIndex}/{pageSize}")
    void getRecentNewsFeed(@Path("pageIndex") int pageIndex, @Path("pageSize") int pageSize, Callback<CnblogsNewsFeed> callback);

    /**
     * The returned UserBlogFeed also carries the user's logo, post count and author, read from the
     * feed element itself.
     */
    @GET("/wcf.open.cnblogs.com/blog/u/{blogapp}/posts/{pageIndex}/{pageSize}")
    UserBlogFeed getUserBlogFeed(@Path("blogapp") String blogapp, @Path("pageIndex") int pageIndex, @Path("pageSize") int pageSize);

    @GET("/wcf.open.cnblogs.com/blog/u/{blogapp}/posts/{pageIndex}/{pageSize}")
    void getUserBlogFeed(@Path("blogapp") String blogapp, @Path("pageIndex") int pageIndex, @Path("pageSize") int pageSize, Callback<UserBlogFeed> callback);

    /**
     * Path values bind by name, not by position, so pageSize is the first argument here even
     * though the URL puts pageIndex first.
     */
    @GET("/wcf.open.cnblogs.com/blog/bloggers/recommend/{pageIndex}/{pageSize}")
    void getRecommendBloggersFeed(@Path("pageSize") int pageSize, @Path("pageIndex") int pageIndex, Callback<BloggerFeed> callback);
}
