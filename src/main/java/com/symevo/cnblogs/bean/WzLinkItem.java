package com.symevo.cnblogs.bean;

/**
 * One collected link of the user's collections page; summary and tag stay null when the page has
 * none.
 */
public class WzLinkItem {

    public String title;
    public String url;
    public String summary;
    public String userCount;
    public String date;
    public String dateTitle;
    public String tag;
}
