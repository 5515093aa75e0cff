/*
 * A feed page whose entries are CnblogsNewsItem objects.
 */
package com.symevo.cnblogs.pojo;

public class CnblogsNewsFeed extends Feed<CnblogsNewsItem> {
}
