package com.symevo.cnblogs.pojo;

/**
 * to check login status
 */
public class LoginHitEvent {
    public boolean needLogin;
    /**
     * needLogin is fixed when the event is built.
     */
    public LoginHitEvent(boolean need) {
        needLogin = need;
    }
}
