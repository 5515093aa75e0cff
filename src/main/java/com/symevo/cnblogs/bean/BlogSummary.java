/*
 * Plain data holder with public title, url and author strings for one blog entry.
 */
package com.symevo.cnblogs.bean;

public class BlogSummary {

    public String title;
    public String url;
    public String author;
}
