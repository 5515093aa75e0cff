/*
 * The account framework calls these methods when an account of this app's type is managed.
 * addAccount answers with a bundle holding only an intent, which the framework then starts. The
 * AccountManager response travels inside that intent, so the launched screen can report the new
 * account through it. Of the other operations, three throw UnsupportedOperationException and three
 * return null.
 */
package com.symevo.cnblogs;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Authenticator of the com.symevo.cnblogs account type. Adding an account opens LoginActivity,
 * which stores the account once the sign-in succeeds; the other operations are not offered.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Used only to build the LoginActivity intent in addAccount.
     */
    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        // accountType, authTokenType, requiredFeatures and options are ignored, so every add
        // request opens the same sign-in screen.
        Intent intent = new Intent(context, LoginActivity.class);
        // LoginActivity reads this extra back after a successful sign-in and calls onResult on it
        // with the account name and type.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        // A bundle carrying KEY_INTENT asks AccountManager to start that intent rather than treat
        // the bundle as the finished account.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        throw new UnsupportedOperationException();
    }
}
