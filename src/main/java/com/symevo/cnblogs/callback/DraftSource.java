package com.symevo.cnblogs.callback;

/**
 * A fragment that holds the text being written.
 */
public interface DraftSource {
    String getContent();
}
