/*
 * Holds the single search key string given to its constructor.
 */
package com.symevo.cnblogs.pojo;

public class SearchUserEvent {
    public String key;
    public SearchUserEvent(String key) {
        this.key = key;
    }
}
