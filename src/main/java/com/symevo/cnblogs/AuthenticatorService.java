/*
 * Binds each client to the binder of a new AccountAuthenticator made per bind request.
 */
package com.symevo.cnblogs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new AccountAuthenticator(this).getIBinder();
    }
}
