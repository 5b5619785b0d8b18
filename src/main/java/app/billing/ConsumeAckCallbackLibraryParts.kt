// Library internals R8 merged into ConsumeAckCallback (a Firebase component provider and a Play
// services pending-task completion listener); nothing in the app calls them and they need
// library types that are not here, so this file stays out of the build.
package app.billing

import android.content.Context
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import component.Component
import di.Provider2
import java.util.concurrent.ScheduledFuture
import pending.PendingRegistry

object ConsumeAckCallbackLibraryParts {
    override fun get(): Any {
        // Each slot is resolved through its own provider at call time, so get builds a fresh
        // ComponentContext on every call.
        val context = (first as Provider2).get() as Context
        val primary = (second as Provider2).get() as Component
        val secondary = (third as Provider2).get() as Component
        return ComponentContext(context, primary, secondary)
    }

    override fun onComplete(task: Task<Any?>) {
        val registry = first as PendingRegistry
        val key = second as String
        val scheduledFuture = third as ScheduledFuture<*>
        // Locks the shared map so that this removal does not race other threads using
        // pendingEntries.
        synchronized(registry.pendingEntries) {
            registry.pendingEntries.remove(key)
        }
        // Passing false means a scheduled task that is already running is not interrupted.
        scheduledFuture.cancel(false)
    }
}
