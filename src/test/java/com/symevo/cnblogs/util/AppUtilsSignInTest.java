/*
 * Covers AppUtils' sign-in bookkeeping: which cookies count as a sign-in, what they write into
 * RestClient and the "cookie" preferences, and that saveUserProfile keeps the earlier profile when
 * the new user is incomplete.
 */
package com.symevo.cnblogs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.symevo.cnblogs.bean.User;
import com.symevo.cnblogs.rest.RestClient;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsSignInTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void onlyTheDottextCookieSignsIn() {
        // A SERVERID cookie alone gives "failed" and no sign-in, yet its value is still copied to
        // RestClient.serverId.
        Cookie server = new BasicClientCookie("SERVERID", "s1");
        assertEquals("failed", AppUtils.saveCookies(context, Collections.singletonList(server)));
        assertFalse(AppUtils.isLoggedIn(context));
        assertEquals("s1", RestClient.getInstance().serverId);

        Cookie auth = new BasicClientCookie(".DottextCookie", "abc");
        // With .DottextCookie first in the list, saveCookies succeeds, sets authCookie and writes
        // last_login_time_stamp. The test requires that stamp to be less than 60 seconds old.
        assertEquals("success", AppUtils.saveCookies(context, Arrays.asList(auth, server)));
        assertTrue(AppUtils.isLoggedIn(context));
        assertEquals("abc", RestClient.getInstance().authCookie);
        long stamp = context.getSharedPreferences("cookie", Context.MODE_PRIVATE).getLong("last_login_time_stamp", 0);
        assertTrue(System.currentTimeMillis() - stamp < 60000);
    }

    @Test
    public void saveUserProfileRefusesAPartialUser() {
        User user = new User();
        user.blogApp = "alice";
        user.nickname = "Alice Wang";
        user.userId = "1001";
        assertTrue(AppUtils.saveUserProfile(context, user));
        // This user lacks userId and is refused. The stored profile is still the complete one, so
        // a refused save overwrites nothing.
        User partial = new User();
        partial.blogApp = "bob";
        partial.nickname = "Bob Li";
        assertFalse(AppUtils.saveUserProfile(context, partial));
        User stored = AppUtils.loadUserProfile(context);
        assertEquals("alice", stored.blogApp);
        assertEquals("Alice Wang", stored.nickname);
        assertEquals("1001", stored.userId);
    }
}
