/*
 * Keeps a 50 MB temporary disk cache and a 50 MB offline disk cache as static state that init must
 * fill first, since most methods dereference both caches without a null check. Reads try the
 * temporary cache and fall back to the offline one. Downloads are written through
 * DiskCache.saveWithProgress, and moveTempToOffline copies a temporary entry into the offline
 * cache and deletes it only after the copy commits. The offline switch is stored in private
 * preferences and mirrored in offlineOn.
 */
package com.symevo.cnblogs.cache;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.symevo.cnblogs.util.Logger;
import com.squareup.okhttp.internal.DiskLruCache;
import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CacheManager {
    static DiskCache tempCache;

    public static DiskCache getTempCache() {
        return tempCache;
    }

    static DiskCache offlineCache;
    private static final String PREFS_NAME = "cache_config";
    private static final String KEY_OFFLINE_ON = "offline_on";
    private static final String TAG = CacheManager.class.getSimpleName();
    static boolean offlineOn = false;
    static boolean cacheEnabled = true;

    public static void init(Context context) {
        // build returns a cache even when no writable external directory is found; its reads and
        // saves then report empty or false instead of throwing.
        tempCache = new DiskCache.Builder()
                .setAppVersion(1)
                .setDirectory("temp")
                .setMaxSizeMb(50)
                .build(context);
        offlineCache = new DiskCache.Builder()
                .setAppVersion(1)
                .setDirectory("offline")
                .setMaxSizeMb(50)
                .build(context);
        offlineOn = isOfflineOn(context);

    }

    public static void setOfflineOn(Context context, boolean on) {
        // commit() writes synchronously, so the setting is stored before the in-memory flag
        // changes.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_OFFLINE_ON, on).commit();
        offlineOn = on;
        Logger.debug(TAG, "update offline setting: offline=" + on);
    }

    public static boolean isOfflineOn(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_OFFLINE_ON, false);
    }

    /**
     * DiskCache.read returns an empty string on a miss, so the emptiness check is what lets a temp
     * miss fall through to the offline cache. Null comes back only when both caches are null, that
     * is, before init.
     */
    public static String readCache(String key) {
        String json = null;
        if (tempCache != null) {
            json = tempCache.read(key);
        }
        if (TextUtils.isEmpty(json) && offlineCache != null) {
            json = offlineCache.read(key);
        }
        return json;
    }

    public static boolean saveTemp(String key, InputStream inputStream, ProgressListener listener) {
        // With cacheEnabled true the stream is always written, replacing any earlier temp value.
        // With it false, a key already cached is reported as saved without reading the stream.
        if (!isCached(key) || cacheEnabled) {
            return tempCache.saveWithProgress(key, inputStream, listener);
        } else {
            return true;
        }
    }


    public static boolean saveOffline(String key, InputStream inputStream, ProgressListener listener) {
        // isCached looks only at the temp cache, so a key held only offline is written again,
        // while a temp hit skips the offline copy.
        if (isCached(key)) {
            Logger.debug(TAG, "already in cache, skip download");
            return true;
        } else {
            return offlineCache.saveWithProgress(key, inputStream, listener);
        }
    }

    public static boolean isCached(String key) {
        return tempCache.contains(key);
    }

    public static interface ProgressListener {
        /**
         * reads is the byte count of each read, and -1 once the stream is exhausted.
         */
        public void onProgress(String key, int reads);
    }


    /**
     * Copies value 0 in 1 KB chunks. Only a finished copy is committed and removes the temp entry;
     * a failed one is aborted and the temp entry stays. Returns true only when the whole copy
     * finished without an IOException.
     */
    public static boolean moveTempToOffline(String key) {
        boolean copied = false;
        if (tempCache.contains(key)) {
            DiskLruCache.Snapshot snapshot = tempCache.getSnapshot(key);
            DiskLruCache.Editor editor = offlineCache.getEditor(key);
            // A missing temp entry gives a null snapshot, and a key already being edited gives a
            // null editor; either way false is returned.
            if (snapshot != null && editor != null) {
                OutputStream outputStream = null;
                try {
                    outputStream = editor.newOutputStream(0);
                    InputStream inputStream = snapshot.getInputStream(0);
                    byte[] buffer = new byte[1024];
                    int reads = inputStream.read(buffer);
                    while (reads != -1) {
                        outputStream.write(buffer, 0, reads);
                        reads = inputStream.read(buffer);
                        Logger.debug(TAG, "copy from temp to offline:" + reads);
                    }
                    inputStream.close();
                    outputStream.close();
                    copied = true;
                    Logger.debug(TAG, "moveTempCache2Offline closed");
                } catch (IOException e) {
                    Logger.warn(TAG, e.getMessage());
                } finally {
                    // closing the snapshot closes its input stream
                    snapshot.close();
                    Util.closeQuietly(outputStream);
                    try {
                        if (copied) editor.commit();
                        else editor.abort();
                    } catch (IOException e) {
                        Logger.warn(TAG, e.getMessage());
                    }
                    // Removal follows a successful commit only, so a failed copy never drops the
                    // entry from both caches.
                    if (copied) tempCache.remove(key);
                }
            }
        }
        return copied;
    }

    public static void clearAll() {
        tempCache.clear();
        offlineCache.clear();
    }


    public static String resolvePath(Context context, String resource) {
        // Prefers the temp cache's file, then the offline cache's. An uncached resource comes back
        // unchanged, so a URL stays a URL.
        if (tempCache.contains(resource)) {
            resource = tempCache.getFilePath(context, resource);
        } else if (offlineCache.contains(resource)) {
            resource = offlineCache.getFilePath(context, resource);
        }
        return resource;
    }

    /**
     * Prefers the first external files directory and falls back to internal storage when none is
     * reported or it is unavailable.
     */
    public static File getOtherDir(Context context) {
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        File dir;
        if (dirs != null && dirs.length > 0 && dirs[0] != null) {
            dir = new File(dirs[0], "other");

        } else {
            dir = new File(context.getFilesDir(), "other");
        }
        dir.mkdirs();
        return dir;
    }
}
