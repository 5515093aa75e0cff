/*
 * Pairs a guid with a follow status string; the constructor takes the status first.
 */
package com.symevo.cnblogs.pojo;

public class FollowStatusHit {
    public String guid;
    public String followStatus;

    public FollowStatusHit(String followStatus, String guid) {
        this.followStatus = followStatus;
        this.guid = guid;
    }
}
