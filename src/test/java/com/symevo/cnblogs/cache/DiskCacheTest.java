/*
 * Exercises DiskCache and its Md5Key helper on files under the Robolectric application's storage.
 * It covers key hashing, the rule that an empty stored entry reads as absent, and how a cache uses
 * the volumes from getExternalCacheDirs. Each cache is made with DiskCache.Builder and a directory
 * name, then written with saveWithProgress, passing null as the last argument.
 */
package com.symevo.cnblogs.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {

    @Test
    public void md5KeyIsZeroPaddedLowercaseHex() {
        // Both hashes are standard MD5 digests written as 32 lowercase hex digits. For empty
        // input, md5Of returns null, while an Md5Key built from it still gives the digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Key.md5Of("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", new Md5Key("").getHash());
        assertNull(Md5Key.md5Of(""));
    }

    @Test
    public void zeroLengthEntryCountsAsAbsent() {
        DiskCache cache = new DiskCache.Builder().setDirectory("rule").build(RuntimeEnvironment.getApplication());
        // Saving zero bytes reports true, yet contains is false and read gives the same empty
        // string as for a key never saved. One byte is enough to count as present.
        assertTrue(cache.saveWithProgress("http://a/empty", new ByteArrayInputStream(new byte[0]), null));
        assertFalse(cache.contains("http://a/empty"));
        assertEquals("", cache.read("http://a/empty"));
        cache.saveWithProgress("http://a/full", new ByteArrayInputStream("x".getBytes()), null);
        assertTrue(cache.contains("http://a/full"));
        assertEquals("x", cache.read("http://a/full"));
    }

    /** A device whose cache volumes are an unavailable one, then two writable ones; and one with none. */
    @Test
    public void filePathLiesInTheVolumeTheCacheOpenedAndNoVolumeLeavesACacheThatDoesNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Index 0 is null, an unavailable volume; the other two are created so both can be
        // written.
        final File[] volumes = {null, new File(app.getCacheDir(), "sd0"), new File(app.getCacheDir(), "sd1")};
        volumes[1].mkdirs();
        volumes[2].mkdirs();
        Context device = new ContextWrapper(app) {
            @Override
            public File[] getExternalCacheDirs() {
                return volumes;
            }
        };
        DiskCache cache = new DiskCache.Builder().setDirectory("vol").build(device);
        cache.saveWithProgress("http://a/b", new ByteArrayInputStream("x".getBytes()), null);
        // Reading the raw bytes at getFilePath proves the path names the file that was written. It
        // does not check which of the two volumes was used.
        assertEquals("x", new String(Files.readAllBytes(new File(cache.getFilePath(device, "http://a/b")).toPath())));

        // With only a null volume, remove, clear and read must all return without throwing, and
        // read gives an empty string.
        DiskCache none = new DiskCache.Builder().setDirectory("vol").build(new ContextWrapper(app) {
            @Override
            public File[] getExternalCacheDirs() {
                return new File[]{null};
            }
        });
        none.remove("http://a/b");
        none.clear();
        assertEquals("", none.read("http://a/b"));
    }
}
