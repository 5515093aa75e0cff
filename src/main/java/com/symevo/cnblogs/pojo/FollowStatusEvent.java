/*
 * Holds one blogapp string, taken from the constructor's blogger argument.
 */
package com.symevo.cnblogs.pojo;

public class FollowStatusEvent {
    public String blogapp;

    public FollowStatusEvent(String blogger) {
        blogapp = blogger;
    }
}
