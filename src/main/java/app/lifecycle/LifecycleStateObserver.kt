/*
 * Keeps a callback in a registry's observer list only while the lifecycle is at or past minState.
 * The callback is added on the event that reaches minState and removed on the event that
 * Event.Companion.a returns for minState. It is unregistered through removeObserver on destroy.
 * Each add and each plain remove re-runs registry.runnable.
 */
package app.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleStateObserver(
    val registry: ObserverRegistry,
    val minState: Lifecycle.State,
    val observer: ObserverCallback
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {

        // Get the target lifecycle event based on the minState
        val targetEvent = when (minState) {
            // INITIALIZED and DESTROYED map to null, which no delivered event equals, so for those
            // states only the later branches can fire.
            Lifecycle.State.CREATED -> Lifecycle.Event.ON_CREATE
            Lifecycle.State.STARTED -> Lifecycle.Event.ON_START
            Lifecycle.State.RESUMED -> Lifecycle.Event.ON_RESUME
            else -> null
        }

        if (event == targetEvent) {
            registry.observers.add(observer)
            registry.runnable.run()
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            // Destroy goes through removeObserver instead of editing the list directly, and it
            // does not re-run runnable.
            registry.removeObserver(observer)
        } else if (event == Lifecycle.Event.Companion.a(minState)) {
            registry.observers.remove(observer)
            registry.runnable.run()
        }
    }

}
