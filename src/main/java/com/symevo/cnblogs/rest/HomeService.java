/*
 * Retrofit interface whose calls block and return the response body as a String, with path
 * segments filled from the arguments.
 */
package com.symevo.cnblogs.rest;

import retrofit.http.GET;
import retrofit.http.Path;

public interface HomeService {
    @GET("/u/{blogapp}/{followees}/{pageIndex}/")
    String getFolloweesHtml(@Path("blogapp") String blogapp, @Path("followees") String follow, @Path("pageIndex") int pageIndex);

    @GET("/wz/my")
    String myCollections();
}
