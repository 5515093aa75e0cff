/*
 * Plain data holder for one article's title, link, author, avatar image and date.
 */
package com.symevo.cnblogs.bean;

import android.graphics.Bitmap;

public class Article {

    public String title;
    public String url;
    public String author;
    public Bitmap avatar;
    public String date;

}
