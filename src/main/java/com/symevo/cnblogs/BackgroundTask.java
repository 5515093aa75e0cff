package com.symevo.cnblogs;

import android.os.AsyncTask;

/**
 * An AsyncTask that runs on the thread pool, so tasks of different screens don't queue behind
 * one another.
 */
public abstract class BackgroundTask<P, G, R> extends AsyncTask<P, G, R> {

    @SafeVarargs
    public final AsyncTask<P, G, R> executeTask(P... params) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
