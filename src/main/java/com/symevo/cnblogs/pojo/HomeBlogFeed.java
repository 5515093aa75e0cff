/*
 * Feed of BlogItem entries for the site home page; AtomConverter fills it.
 */
package com.symevo.cnblogs.pojo;

public class HomeBlogFeed extends Feed<BlogItem> {
}
