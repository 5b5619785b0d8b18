package app.auth

import android.app.PendingIntent
import com.google.android.gms.common.api.Status
import com.google.android.gms.internal.fido.zzq
import com.google.android.gms.tasks.TaskCompletionSource
import app.internal.h

/**
 * Callback that hands the status and the pending intent on together with the [TaskCompletionSource].
 */
internal class PendingIntentCallback(val taskSource: TaskCompletionSource<*>) : zzq() {
    /**
     * Passes the status, the possibly null pending intent and the task source on, in that order.
     */
    override fun zzb(status: Status, pendingIntent: PendingIntent?) {
        h.E(status, pendingIntent, taskSource)
    }
}
