/*
 * A news entry: a BlogItem that also carries its source name and topic icon.
 */
package com.symevo.cnblogs.pojo;

public class CnblogsNewsItem extends BlogItem {
    String sourceName;
    String topicIcon;

    public String getSourceName() {
        return sourceName;
    }

    public String getTopicIcon() {
        return topicIcon;
    }
}
