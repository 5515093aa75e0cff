package com.symevo.cnblogs.pojo;

/**
 * An Atom link; href comes from the element's attribute.
 */
public class Link {
    String href;

    public String getHref() {
        return href;
    }
}
