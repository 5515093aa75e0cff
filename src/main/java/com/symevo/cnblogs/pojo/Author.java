/*
 * Holds an entry author's name, uri and avatar; only name and avatar have getters.
 */
package com.symevo.cnblogs.pojo;

public class Author {
    public String name;
    public String uri;
    public String avatar;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
