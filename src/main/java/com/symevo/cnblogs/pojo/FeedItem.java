package com.symevo.cnblogs.pojo;

/**
 * An Atom entry. Fields are named after the entry's elements, which is how the converter fills them.
 */
public class FeedItem {
    String id;

    public String getId() {
        return id;
    }
}
