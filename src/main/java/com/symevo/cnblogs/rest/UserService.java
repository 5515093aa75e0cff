package com.symevo.cnblogs.rest;

import com.symevo.cnblogs.pojo.BloggerFeed;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Paths start with their host (see RestClient).
 */
public interface UserService {
    /**
     * The signed-in user's header snippet, which User.parseFromHtml cuts; empty when not signed in.
     */
    @GET("/home.cnblogs.com/ajax/user/CurrentIsLogin")
    String getLoginInfo();

    @GET("/wcf.open.cnblogs.com/blog/bloggers/search")
    void searchUser(@Query("t") String key, Callback<BloggerFeed> callback);
}
