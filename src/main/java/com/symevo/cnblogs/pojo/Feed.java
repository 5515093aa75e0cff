package com.symevo.cnblogs.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of an Atom feed: its entries, in the order the server sent them.
 */
public class Feed<T extends FeedItem> {
    List<T> properties = new ArrayList<T>();

    public List<T> getProperties() {
        return properties;
    }

    public String[] getFeedItemIdArray() {
        String[] ids = new String[properties.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = properties.get(i).getId();
        }
        return ids;
    }
}
