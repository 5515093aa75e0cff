/*
 * Validates the typed name and password on the UI thread, then runs LoginTask on the thread pool.
 * The task signs in, fetches and saves the profile, and stores the account. Back on the UI thread
 * it closes the loading dialog and either shows a failure toast or announces the user. When
 * AccountManager launched the screen it also answers that caller, then it finishes.
 */
package com.symevo.cnblogs;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.symevo.cnblogs.bean.User;
import com.symevo.cnblogs.cache.DataService;
import com.symevo.cnblogs.rest.AuthService;
import com.symevo.cnblogs.rest.RestClient;
import com.symevo.cnblogs.util.AppUtils;
import com.symevo.cnblogs.view.BaseActivity;
import com.symevo.cnblogs.widget.LoadingDialogFragment;

/**
 * Sign-in form. A successful sign-in keeps the cookie (AuthService.login), the profile, the account
 * with its password and the credentials DataService.autoLogin reads, then broadcasts LOGIN_SUCCESS.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used both for storing accounts in saveAccount and as the type reported in the authenticator
     * result.
     */
    static final String ACCOUNT_TYPE = "com.symevo.cnblogs";
    EditText userNameView;
    EditText pwdView;
    /**
     * A new dialog is created on each accepted click; onPostExecute dismisses it.
     */
    LoadingDialogFragment loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        setupActionBar();
        userNameView = (EditText) findViewById(R.id.edt_user_name);
        pwdView = (EditText) findViewById(R.id.edt_pwd);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The name is trimmed but the password is kept as typed, so spaces around it count as part
        // of it.
        String userName = userNameView.getText().toString().trim();
        String pwd = pwdView.getText().toString();
        // A name made only of spaces is empty after trimming and is rejected here like a blank
        // field.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, R.string.input_user_name_and_pwd, Toast.LENGTH_SHORT).show();
            return;
        }
        AppUtils.hideKeyboard(this, v);
        loadingDialog = new LoadingDialogFragment();
        loadingDialog.show(getSupportFragmentManager(), "loading");
        new LoginTask().executeTask(userName, pwd);
    }

    /**
     * Keeps one account of the app's type, the signed-in one: PostConfirmActivity reads the first.
     */
    void saveAccount(String userName, String pwd) {
        AccountManager manager = AccountManager.get(this);
        Account account = new Account(userName, ACCOUNT_TYPE);
        // Every other account of this type is removed, so signing in under a new name replaces the
        // old account. An equal account is kept and only has its password updated below.
        for (Account old : manager.getAccountsByType(ACCOUNT_TYPE)) {
            if (!old.equals(account)) manager.removeAccount(old, null, null);
        }
        // addAccountExplicitly returns false when the account already exists; the stored password
        // is then overwritten instead.
        if (!manager.addAccountExplicitly(account, pwd, null)) manager.setPassword(account, pwd);
        // the password stays in the AccountManager only
        getSharedPreferences("profile", MODE_PRIVATE).edit().putString("userName", userName).remove("pwd").commit();
    }

    class LoginTask extends BackgroundTask<String, Void, User> {

        /**
         * null when the sign-in or the profile fetch fails.
         */
        @Override
        protected User doInBackground(String... params) {
            try {
                // Any reply other than "success" stops here, before the profile is fetched or
                // anything is saved, so a failed sign-in leaves the stored account as it was.
                if (!"success".equals(AuthService.login(LoginActivity.this, params[0], params[1]))) return null;
                User user = User.parseFromHtml(RestClient.getUserService().getLoginInfo());
                AppUtils.saveUserProfile(LoginActivity.this, user);
                // Runs only after the profile was parsed and saved, so a failure in either step
                // stores no account.
                saveAccount(params[0], params[1]);
                return user;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(User user) {
            // dismissAllowingStateLoss is used because the task can finish after the activity's
            // state has been saved.
            loadingDialog.dismissAllowingStateLoss();
            if (user == null) {
                Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            DataService.broadcastLoginSuccess(LoginActivity.this, user);
            // opened by AccountAuthenticator to add an account: tell the caller which one
            AccountAuthenticatorResponse response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
            if (response != null) {
                Bundle result = new Bundle();
                // Trimmed the same way as in onClick, so it names the account that saveAccount
                // created.
                result.putString(AccountManager.KEY_ACCOUNT_NAME, userNameView.getText().toString().trim());
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE);
                response.onResult(result);
            }
            finish();
        }
    }
}
