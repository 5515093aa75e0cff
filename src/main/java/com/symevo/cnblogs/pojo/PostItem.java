/*
 * Plain holder for one post's fields, every one a String, the counts included.
 */
package com.symevo.cnblogs.pojo;

public class PostItem {
    public String author;
    public String blogapp;
    public String comment;
    public String digCount;
    public String id;
    public String link;
    public String published;
    public String summary;
    public String title;
    public String view;
}
