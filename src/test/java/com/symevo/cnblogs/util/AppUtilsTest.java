/*
 * Checks each bucket of AppUtils.formatRelativeTime by formatting an instant some seconds in the
 * past with AppUtils.ISO_DATE_PATTERN and comparing the text it returns.
 */
package com.symevo.cnblogs.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Negative seconds give a time in the future.
     */
    private String ago(long seconds) {
        Date date = new Date(System.currentTimeMillis() - seconds * 1000);
        return AppUtils.formatRelativeTime(app, new SimpleDateFormat(AppUtils.ISO_DATE_PATTERN, Locale.CHINA).format(date));
    }

    /**
     * Builds the expected text from the same offset in the given pattern, so the hour-and-older
     * buckets do not depend on the clock.
     */
    private static String format(String pattern, long secondsAgo) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(System.currentTimeMillis() - secondsAgo * 1000));
    }

    @Test
    public void relativeTimeBuckets() {
        // Future times and 200 seconds both give "刚刚". 240 seconds gives 4 minutes, and 3500 gives
        // 58 because 3500 / 60 = 58.3 is truncated. One hour shows HH:mm, one day adds the 昨天
        // prefix, and two days show the full date. Text that does not parse falls back to "刚刚".
        assertEquals("刚刚", ago(-600));
        assertEquals("刚刚", ago(200));
        assertEquals("4分钟前", ago(240));
        assertEquals("58分钟前", ago(3500));
        assertEquals(format("HH:mm", 3600), ago(3600));
        assertEquals(format("昨天 HH:mm", 86400), ago(86400));
        assertEquals(format("yyyy-MM-dd HH:mm", 172800), ago(172800));
        assertEquals("刚刚", AppUtils.formatRelativeTime(app, "not a date"));
    }
}
