/*
 * Holds four untyped slots, filled either with system-state trackers built on the application
 * context or with a pool, a dependency map, a list and a set. visit orders the graph in tracker2
 * depth-first, so it needs the no-argument constructor.
 */
package app.scheduling

import android.content.Context
import app.executor.TaskExecutor
import app.pool.ObjectPool
import app.trackers.BatteryTracker
import app.trackers.NetworkStateTracker
import app.trackers.StorageNotLowTracker
import app.trackers.SystemIdleTracker
import app.util2.ArrayMap

class WorkerTrackers {

    val tracker1: Any
    val tracker2: Any
    val tracker3: Any
    val tracker4: Any

    constructor(
        context: Context,
        taskExecutor: TaskExecutor
    ) {
        tracker1 = BatteryTracker(context.applicationContext, taskExecutor)
        tracker2 = NetworkStateTracker(context.applicationContext, taskExecutor)
        tracker3 = StorageNotLowTracker(context.applicationContext, taskExecutor)
        tracker4 = SystemIdleTracker(context.applicationContext, taskExecutor)
    }

    constructor() {
        tracker1 = ObjectPool<Any>(10)
        tracker2 = ArrayMap<Any?, ArrayList<Any?>>()
        tracker3 = ArrayList<Any?>()
        tracker4 = HashSet<Any?>()
    }

    fun visit(
        node: Any?,
        expression: ArrayList<Any?>,
        middle: HashSet<Any?>
    ) {
        // Nodes already emitted are skipped, so a shared dependency appears only once in
        // expression.
        if (expression.contains(node)) {
            return
        }

        // A node still in middle is on the current path, as in A→B→A, so the graph has a cycle.
        if (middle.contains(node)) {
            // A logic failure. Bail!
            throw RuntimeException("This graph contains cyclic dependencies")
        }

        middle.add(node)

        // visit children
        @Suppress("UNCHECKED_CAST")
        val dependencies = (tracker2 as ArrayMap<Any?, ArrayList<Any?>>).getOrDefault(node, null)

        if (dependencies != null) {
            for (i in 0 until dependencies.size) {
                visit(dependencies[i], expression, middle)
            }
        }

        // Removing the node before appending it means it is emitted only after all its
        // dependencies, which gives dependency-first order.
        middle.remove(node)

        // add self
        expression.add(node)
    }

}
