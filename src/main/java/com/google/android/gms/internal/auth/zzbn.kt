/*
 * Handles a string callback: zzc picks a Status and passes it, together with the string and the
 * task source zza, to h.E.
 */
package com.google.android.gms.internal.auth

import android.os.RemoteException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.TaskCompletionSource
import app.internal.h

internal class zzbn(
    owner: zzbo?,
    @JvmField val zza: TaskCompletionSource<String>
) : zzbd() {
    @Throws(RemoteException::class)
    override fun zzc(str: String?) {
        // A null string gets a Status with code 3006; any non-null string gets Status.e.
        val status = if (str == null) {
            Status(3006, null, null, null)
        } else Status.e
        h.E(status, str, zza)
    }
}
