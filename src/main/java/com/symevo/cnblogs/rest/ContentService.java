package com.symevo.cnblogs.rest;

import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Bodies as HTML. Each reply is cached under its URL, so DataService can tell what is already
 * downloaded. Paths start with their host (see RestClient).
 */
public interface ContentService {
    @GET("/wcf.open.cnblogs.com/blog/post/body/{id}")
    String getBlogContent(@Path("id") String id);

    @GET("/wcf.open.cnblogs.com/news/item/{id}")
    String getNewsBody(@Path("id") String id);
}
