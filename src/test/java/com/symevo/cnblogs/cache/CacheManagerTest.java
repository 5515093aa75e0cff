/*
 * Walks one cache entry through its two stores. It is saved to temp and read back, then moved to
 * offline. After the move it still reads but no longer counts as cached, and it sits in a file at
 * the resolved path.
 */
package com.symevo.cnblogs.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Test
    public void entrySavedToTempIsReadAndMovedToOffline() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String key = "http://wcf.open.cnblogs.com/blog/post/body/42";
        String value = "<p>正文 body</p>";
        // The value has non-ASCII characters, so the round trip also checks UTF-8 encoding and
        // decoding.
        assertTrue(CacheManager.saveTemp(key, new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8)), null));
        assertTrue(CacheManager.isCached(key));
        assertEquals(value, CacheManager.readCache(key));

        assertTrue(CacheManager.moveTempToOffline(key));
        // isCached answers false after the move, yet readCache still finds the entry, so readCache
        // looks beyond the temp store.
        assertFalse(CacheManager.isCached(key));
        assertEquals(value, CacheManager.readCache(key));
        String path = CacheManager.resolvePath(context, key);
        // The resolved path is derived from the key and is not the key itself.
        assertNotEquals(key, path);
        assertEquals(value, new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }
}
