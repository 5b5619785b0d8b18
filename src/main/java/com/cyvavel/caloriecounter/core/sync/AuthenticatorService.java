package com.cyvavel.caloriecounter.core.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {
    private SyncAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built once per service instance, so every bind returns this same authenticator's binder.
        authenticator = new SyncAuthenticator(this);
    }

    /*
     * When the system binds to this Service to make the RPC call
     * return the authenticator's IBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
