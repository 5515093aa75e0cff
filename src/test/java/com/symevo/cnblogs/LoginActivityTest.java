/*
 * Robolectric tests of sign-in, with CnblogsStubServer acting as proxy. One test drives the login
 * form through an empty submit, a wrong password and the right one, checking toasts, the stored
 * profile, the login broadcast and the AccountManager entry. The other checks that adding an
 * account through AccountAuthenticator answers with an intent for LoginActivity.
 */
package com.symevo.cnblogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.symevo.cnblogs.bean.User;
import com.symevo.cnblogs.cache.DataService;
import com.symevo.cnblogs.stub.CnblogsStubServer;
import com.symevo.cnblogs.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void signInRefusesEmptyFieldsReportsAWrongPasswordAndKeepsTheRightOne() throws Exception {
        // The stub server is stopped in the finally block, so a failing assertion does not leave
        // it running.
        CnblogsStubServer server = CnblogsStubServer.start().useAsProxy();
        try {
            final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            final List<User> signedIn = new ArrayList<>();
            // Collects each user carried by the login-success local broadcast, so the test can
            // check that the broadcast fired with the signed-in user.
            LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    signedIn.add((User) intent.getParcelableExtra("user"));
                }
            }, new IntentFilter(DataService.ACTION_LOGIN_SUCCESS));

            // Both fields are still empty, so the click must produce the prompt toast asking for a
            // name and password.
            activity.findViewById(R.id.btn_login).performClick();
            assertEquals(activity.getString(R.string.input_user_name_and_pwd), ShadowToast.getTextOfLatestToast());

            ((EditText) activity.findViewById(R.id.edt_user_name)).setText("alice");
            ((EditText) activity.findViewById(R.id.edt_pwd)).setText("wrong");
            activity.findViewById(R.id.btn_login).performClick();
            // Wait.until idles the main looper in 50 ms steps until the failure toast appears, or
            // fails after ten seconds.
            Wait.until(() -> activity.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(AppUtils.isLoggedIn(activity));

            ((EditText) activity.findViewById(R.id.edt_pwd)).setText("alice123");
            activity.findViewById(R.id.btn_login).performClick();
            // Success is detected by the activity finishing itself.
            Wait.until(activity::isFinishing);
            assertTrue(AppUtils.isLoggedIn(activity));
            User user = AppUtils.loadUserProfile(activity);
            assertEquals("alice", user.blogApp);
            assertEquals("Alice Wang", user.nickname);
            assertEquals("alice", signedIn.get(0).blogApp);
            AccountManager manager = AccountManager.get(activity);
            Account[] accounts = manager.getAccountsByType("com.symevo.cnblogs");
            assertEquals(1, accounts.length);
            assertEquals("alice", accounts[0].name);
            // The password is kept in the account. The next checks show that the profile
            // preferences hold the user name but no pwd key.
            assertEquals("alice123", manager.getPassword(accounts[0]));
            SharedPreferences profile = activity.getSharedPreferences("profile", Context.MODE_PRIVATE);
            assertEquals("alice", profile.getString("userName", ""));
            assertFalse(profile.contains("pwd"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void addingAnAccountOpensTheSignInForm() {
        AuthenticatorService service = Robolectric.buildService(AuthenticatorService.class).create().get();
        // A non-null binder for the authenticator action shows that the service exposes the
        // authenticator.
        assertNotNull(service.onBind(new Intent("android.accounts.AccountAuthenticator")));
        // addAccount, with only the account type given, must answer with an intent under
        // KEY_INTENT.
        Intent intent = new AccountAuthenticator(service).addAccount(null, "com.symevo.cnblogs", null, null, null)
                .getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
    }
}
