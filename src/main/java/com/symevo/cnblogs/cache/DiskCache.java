/*
 * Wraps one DiskLruCache directory in which every entry holds a single value at index 0, and every
 * caller key is first turned into its MD5 hex string by Md5Key.md5Of. Builder fills a Config and
 * build hands it to init, which opens the cache in a writable external cache directory. If none is
 * found, lruCache stays null and each operation except getDir and getFilePath acts as an empty
 * cache or does nothing. Strings are saved from streams and read back whole as UTF-8, while
 * getSnapshot and getEditor expose raw entries so CacheManager can copy between two caches.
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
import java.util.Scanner;

public class DiskCache {

    private static final String TAG = DiskCache.class.getSimpleName();

    /**
     * Null until init succeeds, and every method apart from getDir checks it before use.
     */
    private DiskLruCache lruCache;

    private Config config;

    /**
     * if contains key, return true, otherwise return false
     *
     * @param key
     * @return
     */
    public boolean contains(String key) {
        boolean exists = false;
        if (lruCache != null) {
            try {
                String md5Key = toKey(key);
                Logger.debug(TAG, "key=" + md5Key);
                DiskLruCache.Snapshot snap = lruCache.get(md5Key);
                // A zero-length value counts as absent, so an empty stored value never registers
                // as cached.
                if (snap != null && snap.getLength(0) > 0)
                    exists = true;
                // The snapshot holds open streams on the entry's file, so it is closed whether or
                // not it counted.
                if (snap != null)
                    snap.close();
            } catch (IOException e) {
                Logger.warn(TAG, "check cached article failed:" + e.getMessage());
            }
        }
        Logger.debug(TAG, key + (exists ? "is in cache" : "not in cache"));
        return exists;
    }

    /**
     * save stream directly
     *
     * @param key
     * @param in input stream from server
     * @return true if save successfully, otherwise false
     */
    public boolean saveStream(String key, InputStream in) {
        boolean success = false;
        // A null stream or an unopened cache returns false without touching the cache.
        if (in != null && lruCache != null) {
            DiskLruCache.Editor editor = null;
            try {
                key = toKey(key);
                Logger.debug(TAG, "key=" + key);
                editor = lruCache.edit(key);
                if (editor != null) {
                    writeStream(in, editor);
                    success = true;
                }
            } catch (IOException e) {
                Logger.warn(TAG, "save article failed:" + e.getMessage());
                if (editor != null) {
                    try {
                        editor.abort();
                    } catch (IOException e1) {
                        Logger.warn(TAG, e.getMessage());
                    }
                }
            }
        }
        return success;
    }

    /**
     * The listener gets the original key, not the hash, and the count of every read including the
     * final -1. For example, a 2,500-byte stream delivered in full 1 KB chunks reports 1024, 1024,
     * 452, then -1. success is set only after commit and flush both return.
     */
    public boolean saveWithProgress(String key, InputStream inputStream, CacheManager.ProgressListener listener) {
        boolean success = false;
        if (inputStream != null && lruCache != null) {
            DiskLruCache.Editor editor = null;
            OutputStream outputStream = null;
            try {
                String md5Key = toKey(key);
                Logger.debug(TAG, "key=" + md5Key);
                editor = lruCache.edit(md5Key);
                if (editor != null) {
                    outputStream = editor.newOutputStream(0);
                    byte[] buffer = new byte[1024];
                    int reads = inputStream.read(buffer);
                    if (listener != null) {
                        listener.onProgress(key, reads);
                        Logger.debug(TAG, "bytes read:" + reads);
                    }
                    while (reads != -1) {
                        outputStream.write(buffer, 0, reads);
                        reads = inputStream.read(buffer);
                        if (listener != null) {
                            listener.onProgress(key, reads);
                            Logger.debug(TAG, "bytes read:" + reads);
                        }
                    }
                    editor.commit();
                    outputStream.close();
                    Logger.debug(TAG, "writeTo cache file:");
                    lruCache.flush();
                    success = true;
                }
            } catch (IOException e) {
                Logger.warn(TAG, "save article failed:" + e.getMessage());
                // abort discards the partial value and leaves any earlier committed value of the
                // key in place.
                Util.closeQuietly(outputStream);
                if (editor != null) {
                    try {
                        editor.abort();
                    } catch (IOException e1) {
                        Logger.warn(TAG, e.getMessage());
                    }
                }
            }
        }
        return success;
    }

    /**
     * read cached string by key
     *
     * @param key
     * @return if no matched key , return ""
     */
    public String read(String key) {
        // Starts as "" so that a miss, an unopened cache or a read error all return an empty
        // string, which CacheManager.readCache treats as a miss.
        String fromCache = "";
        if (lruCache != null) {
            try {
                String md5Key = toKey(key);
                Logger.debug(TAG, "key=" + md5Key);
                DiskLruCache.Snapshot snap = lruCache.get(md5Key);
                if (snap == null) return fromCache;
                fromCache = readAll(snap.getInputStream(0));
                snap.close();
            } catch (IOException e) {
                Logger.warn(TAG, "get cached article failed:" + e.getMessage());
            }
        }
        Logger.debug(TAG, TextUtils.isEmpty(fromCache) ? "empty cache" : "cache hit:" + key);
        return fromCache;
    }

    /**
     * Returns null on a miss or error. A returned snapshot keeps the entry's file open and must be
     * closed by the caller, as moveTempToOffline does in its finally block.
     */
    public DiskLruCache.Snapshot getSnapshot(String key) {
        DiskLruCache.Snapshot snap = null;
        if (lruCache != null) {
            try {
                String md5Key = toKey(key);
                Logger.debug(TAG, "key=" + md5Key);
                snap = lruCache.get(md5Key);
            } catch (IOException e) {
                Logger.warn(TAG, "get cached article failed:" + e.getMessage());
            }
        }
        return snap;
    }


    /**
     * Returns null on error or while another edit of the key is open. A returned editor must end
     * in commit or abort, or later edits of that key keep getting null.
     */
    public DiskLruCache.Editor getEditor(String key) {
        DiskLruCache.Editor editor = null;
        if (lruCache != null) {
            try {
                String md5Key = toKey(key);
                Logger.debug(TAG, "key=" + md5Key);
                editor = lruCache.edit(md5Key);
            } catch (IOException e) {
                Logger.warn(TAG, "get cached article failed:" + e.getMessage());
            }
        }
        return editor;
    }

    private String readAll(InputStream inputStream) {
        // "\\A" matches only at the start of input, so next() returns the whole stream as one
        // token.
        // A zero-length value has no token and reads as "".
        Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    /**
     * Md5Key.md5Of returns null for an empty string, so keys are expected to be non-empty.
     */
    private String toKey(String key) {
        return Md5Key.md5Of(key);
    }

    /**
     * Commits before the finally closes the stream; flush then writes the journal so the entry is
     * recorded on disk.
     */
    private void writeStream(InputStream in, DiskLruCache.Editor editor) throws IOException {
        if (editor != null) {
            OutputStream outputStream = editor.newOutputStream(0);
            try {
                byte[] buffer = new byte[1024];
                int reads = in.read(buffer);
                while (reads != -1) {
                    outputStream.write(buffer, 0, reads);
                    reads = in.read(buffer);
                }
                editor.commit();
            } finally {
                outputStream.close();
            }
            Logger.debug(TAG, "writeTo cache file:");
            lruCache.flush();
        }
    }


    public static class Builder {

        private Config config = new Config();

        public Builder setAppVersion(int version) {
            config.appVersion = version;
            return this;
        }

        /**
         * Converts megabytes to bytes: 50 gives 50 × 1,048,576 = 52,428,800. The int product stays
         * positive only up to 2047 MB.
         */
        public Builder setMaxSizeMb(int mb) {
            config.maxSize = mb * (1 << 20);
            return this;
        }


        public Builder setDirectory(String directory) {
            config.directory = directory;
            return this;
        }

        /**
         * The Config is handed over, not copied, so later setter calls on this builder also change
         * caches it already built, for example the sizes clear reopens with.
         */
        public DiskCache build(Context context) {
            DiskCache cache = new DiskCache();
            cache.setConfig(config);
            cache.init(context);
            return cache;
        }

    }

    public static class Config {
        private int appVersion = 1;
        /**
         * One value per entry, so index 0 is the only one any method reads or writes.
         */
        private int valueCount = 1;
        private int maxSize = 50 * (1 << 20);//50M
        private String directory = "offline";//文件夹名

        public Config(int appVersion, int maxSize) {
            this.appVersion = appVersion;
            this.maxSize = maxSize;
        }

        public Config() {
        }
    }

    public boolean init(Context context) {
        if (lruCache == null) {
            File dir = null;
            File[] dirs = ContextCompat.getExternalCacheDirs(context);
            // The loop does not stop at the first match. When several volumes are writable, the
            // last one in the returned order wins, for example removable storage listed after
            // primary storage.
            for (File candidate : dirs) {
                if (candidate != null && candidate.canWrite()) {
                    dir = new File(candidate, config.directory);
                    if (!dir.exists()) dir.mkdir();
                }
            }
            // Covers both the case with no writable volume and a failed mkdir; init then returns
            // false and lruCache stays null.
            if (dir == null || !dir.isDirectory()) return false;
            boolean initSucceeded = false;
            try {
                // DiskLruCache discards existing entries when appVersion differs from the version
                // recorded in its journal.
                lruCache = DiskLruCache.open(dir, config.appVersion, config.valueCount, config.maxSize);
                initSucceeded = true;
                Logger.debug(TAG, "init disk cache succeeded:" + config.directory);
            } catch (IOException e) {
                Logger.warn(TAG, "sdcard unreadable");
            }
            return initSucceeded;
        }
        // A cache that is already open is left as it is, and false is reported.
        return false;
    }

    private void setConfig(Config config) {
        this.config = config;
    }


    public void remove(String url) {
        // Nothing to remove when init found no cache directory.
        if (lruCache == null) return;
        try {
            lruCache.remove(toKey(url));
            Logger.debug(TAG, "cache file deleted:\n" + url);
        } catch (IOException e) {
            Logger.debug(TAG, "remove failed:" + e.getMessage());
        }
    }

    public void clear() {
        if (lruCache == null) return;
        try {
            lruCache.delete();
            // delete() closes the cache, so it is opened again, empty, for later reads and writes.
            lruCache = DiskLruCache.open(lruCache.getDirectory(), config.appVersion, config.valueCount, config.maxSize);
        } catch (IOException e) {
            Logger.warn(TAG, "clean cache exception" + e.getMessage());
        }
    }

    public File getDir(Context context) {
        // The directory init opened the cache in, which may be on any writable volume.
        File dir = lruCache.getDirectory();
        dir.mkdir();
        return dir;
    }

    /**
     * 缓存文件路径
     *
     * @param context
     * @param resource
     * @return
     */
    public String getFilePath(Context context, String resource) {
        // DiskLruCache names value 0's clean file as the key plus ".0", so the path is the cache
        // directory, a slash, the 32-character MD5 key and ".0". The path is built even when no
        // such entry exists.
        StringBuilder builder = new StringBuilder(getDir(context).getAbsolutePath()).append("/").append(toKey(resource)).append(".0");
        Logger.debug(TAG, "try to get cache file path:" + builder.toString());
        return builder.toString();
    }
}
