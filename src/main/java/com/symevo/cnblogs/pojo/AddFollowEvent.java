/*
 * Holds a guid and a flag telling whether to follow it or not.
 */
package com.symevo.cnblogs.pojo;

public class AddFollowEvent {
    public String guid;
    public boolean follow;

    public AddFollowEvent(String guid, boolean follow) {
        this.guid = guid;
        this.follow = follow;
    }
}
