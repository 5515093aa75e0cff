package com.symevo.cnblogs.other;

/**
 * Static rss feeds url to be loaded
 */
public class FeedUrls {

    /**
     * Default URLS
     */
    public static final String[] URLS = {
                    "http://wcf.open.cnblogs.com/blog/sitehome/paged/1/30",
                    "http://feed.cnblogs.com/blog/picked/rss",
                    "http://feed.cnblogs.com/blog/candidate/rss",
                    "http://feed.cnblogs.com/news/rss", // CNBlogs News
                    "http://news.163.com/special/00011K6L/rss_newstop.xml",
                    "http://news.163.com/special/00011K6L/rss_gn.xml",
                    "http://news.163.com/special/00011K6L/rss_gj.xml",
                    "http://news.163.com/special/00011K6L/rss_sh.xml",
                    "http://news.163.com/special/00011K6L/rss_war.xml"

            };
}
