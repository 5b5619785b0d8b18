/*
 * Completes a proxy call: zzb builds a Status from response.a and passes it, together with the
 * response and the task source zza, to h.E.
 */
package com.google.android.gms.internal.auth

import android.os.RemoteException
import com.google.android.gms.auth.api.proxy.ProxyResponse
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.TaskCompletionSource
import app.internal.h

internal class zzbm(
    owner: zzbo?,
    @JvmField val zza: TaskCompletionSource<ProxyResponse>
) : zzbd() {
    @Throws(RemoteException::class)
    override fun zzb(response: ProxyResponse) {
        h.E(Status(response.a, null, null, null), response, zza)
    }
}
