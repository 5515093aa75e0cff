/*
 * Signs in through AuthService.login against the stub server and checks both places the session
 * cookie goes: the private "cookie" preferences under ".DottextCookie" and RestClient's authCookie
 * field. authCookie is nulled first, so a value left on the shared RestClient instance cannot pass
 * the checks.
 */
package com.symevo.cnblogs.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.symevo.cnblogs.stub.CnblogsStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthServiceTest {

    @Test
    public void onlyTheRightPasswordSignsInAndStoresTheCookie() throws Exception {
        CnblogsStubServer server = CnblogsStubServer.start().useAsProxy();
        try {
            Context context = RuntimeEnvironment.getApplication();
            SharedPreferences cookies = context.getSharedPreferences("cookie", Context.MODE_PRIVATE);
            RestClient.getInstance().authCookie = null;

            // A wrong password gives "failed" and writes to neither place. The right one gives
            // "success" and the same non-empty value in both.
            assertEquals("failed", AuthService.login(context, "alice", "wrong"));
            assertFalse(cookies.contains(".DottextCookie"));
            assertNull(RestClient.getInstance().authCookie);

            assertEquals("success", AuthService.login(context, "alice", "alice123"));
            String cookie = cookies.getString(".DottextCookie", "");
            assertFalse(cookie.isEmpty());
            assertEquals(cookie, RestClient.getInstance().authCookie);
        } finally {
            server.stop();
        }
    }
}
