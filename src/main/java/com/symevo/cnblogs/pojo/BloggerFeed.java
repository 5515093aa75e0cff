/*
 * A feed page whose entries are BloggerItem objects.
 */
package com.symevo.cnblogs.pojo;

public class BloggerFeed extends Feed<BloggerItem> {
}
