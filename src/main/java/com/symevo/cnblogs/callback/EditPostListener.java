package com.symevo.cnblogs.callback;

/**
 * The editor's hook to put its flags back to their starting value.
 */
public interface EditPostListener {
    void resetFlags();
}
