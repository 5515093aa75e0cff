package com.symevo.cnblogs.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {

    @Test
    public void md5KeyIsZeroPaddedLowercaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Key.md5Of("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", new Md5Key("").getHash());
        assertNull(Md5Key.md5Of(""));
    }

    @Test
    public void zeroLengthEntryCountsAsAbsent() {
        DiskCache cache = new DiskCache.Builder().setDirectory("rule").build(RuntimeEnvironment.getApplication());
        assertTrue(cache.saveWithProgress("http://a/empty", new ByteArrayInputStream(new byte[0]), null));
        assertFalse(cache.contains("http://a/empty"));
        assertEquals("", cache.read("http://a/empty"));
        cache.saveWithProgress("http://a/full", new ByteArrayInputStream("x".getBytes()), null);
        assertTrue(cache.contains("http://a/full"));
        assertEquals("x", cache.read("http://a/full"));
    }
}
