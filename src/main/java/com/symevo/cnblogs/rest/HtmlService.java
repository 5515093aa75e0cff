/*
 * Retrofit interface that POSTs to one post-list endpoint, sending every argument as a query
 * parameter rather than in a request body.
 */
package com.symevo.cnblogs.rest;

import retrofit.http.POST;
import retrofit.http.Query;

/**
 * 返回html的rest接口
 */
public interface HtmlService {
    @POST("/mvc/AggSite/PostList.aspx")
    String getPostListById(@Query("CategoryType") String type, @Query("ParentCategoryId") long parentId,
                           @Query("CategoryId") long categoryId, @Query("PageIndex") int pageIndex, @Query("ItemListActionName") String action);

    /**
     * Same request as getPostListById, but it returns an RxJava Observable instead of blocking for
     * the string.
     */
    @POST("/mvc/AggSite/PostList.aspx")
    rx.Observable<String> getPostListByIdRx(@Query("CategoryType") String type, @Query("ParentCategoryId") long parentId,
                           @Query("CategoryId") long categoryId, @Query("PageIndex") int pageIndex, @Query("ItemListActionName") String action);
}
