/*
 * Hosts one SyncAdapter, held in a static field so that every instance of this service in the
 * process shares it, and hands its binder to any client that binds.
 */
package com.cyvavel.caloriecounter.core.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {
    public static final String TAG = "Sync";

    private static SyncAdapter syncAdapter = null;
    private static final Object lock = new Object();

    @Override
    public void onCreate() {
        // The lock stops two concurrent onCreate calls from each building an adapter.
        synchronized (lock) {
            if(syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
