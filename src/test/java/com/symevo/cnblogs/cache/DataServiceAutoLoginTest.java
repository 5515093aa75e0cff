/*
 * Checks that autoLogin starts DataService only for an old session: with a login four hours back
 * nothing starts, and with one six hours back an ACTION_LOGIN intent does. Running that intent
 * against CnblogsStubServer must then replace the session cookie, refresh the time stamp and save
 * the profile.
 */
package com.symevo.cnblogs.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.symevo.cnblogs.stub.CnblogsStubServer;
import com.symevo.cnblogs.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataServiceAutoLoginTest {

    @Test
    public void onlyASessionOlderThanFiveHoursIsRenewed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Seeds a signed-in state: the user name in the profile preferences and a matching account
        // with its password.
        app.getSharedPreferences("profile", Context.MODE_PRIVATE).edit().putString("userName", "alice").commit();
        AccountManager.get(app).addAccountExplicitly(new Account("alice", "com.symevo.cnblogs"), "alice123", null);
        SharedPreferences cookies = app.getSharedPreferences("cookie", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // Four hours back is 4 times 3600000 ms, which is 14,400,000 ms before now.
        cookies.edit().putString(".DottextCookie", "old").putLong("last_login_time_stamp", now - 4 * 3600000L).commit();
        // Clears earlier starts, so the null check below sees only what autoLogin did.
        shadowOf(app).clearStartedServices();
        DataService.autoLogin(app);
        assertNull(shadowOf(app).getNextStartedService());

        // Six hours back is 21,600,000 ms before now, which must trigger a login.
        cookies.edit().putLong("last_login_time_stamp", now - 6 * 3600000L).commit();
        DataService.autoLogin(app);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DataService.ACTION_LOGIN, intent.getAction());

        CnblogsStubServer server = CnblogsStubServer.start().useAsProxy();
        try {
            // The intent is handled directly on this thread, so its results are in place when the
            // call returns.
            Robolectric.buildService(DataService.class, intent).create().get().onHandleIntent(intent);
        } finally {
            server.stop();
        }
        assertNotEquals("old", cookies.getString(".DottextCookie", ""));
        // The new time stamp must fall within the last minute, which shows this login wrote it.
        assertTrue(cookies.getLong("last_login_time_stamp", 0) > now - 60000);
        assertEquals("alice", AppUtils.loadUserProfile(app).blogApp);
    }
}
