/*
 * Tracks a select's state in one volatile field that changes only by compare-and-set through
 * stateUpdater. It starts at STATE_REG, becomes a list of clause objects as trySelect registers
 * them, and moves to STATE_CANCELLED when f or invoke runs, unless it is already STATE_COMPLETED.
 * trySelect is true only when trySelectInternal returns 1.
 */
package app.coroutine.select

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlinx.coroutines.B0_2
import kotlinx.coroutines.h
import kotlinx.coroutines.i_2
import kotlinx.coroutines.internal.r_2

internal class SelectImplementation<R> : h(), SelectInstance<R>, B0_2 {

    @Volatile
    private var state: Any? = STATE_REG

    override fun trySelect(
        idempotent: Any?,
        onCancellationConstructor: Any?,
    ): Boolean = trySelectInternal(clauseObject = idempotent) == 1

    override fun b(handle: r_2<*>, index: Int) {}

    override fun f(cause: Throwable) {
        // The CAS is retried until it wins or completion is seen, so a registration racing with it
        // cannot be lost.
        while (true) {
            val curState = stateUpdater.get(this)
            if (curState === STATE_COMPLETED) return
            if (stateUpdater.compareAndSet(this, curState, STATE_CANCELLED)) return
        }
    }

    /**
     * Returns 1 when the clause was registered, 2 when the select was cancelled
     * and 3 when it was already completed.
     */
    fun trySelectInternal(clauseObject: Any?): Int {
        while (true) {
            val curState = stateUpdater.get(this)
            when {
                // Retried until the continuation is replaced by another state.
                curState is i_2<*> -> continue
                curState == STATE_COMPLETED || curState is SelectImplementation<*>.Completed -> return 3
                curState == STATE_CANCELLED -> return 2

                curState == STATE_REG -> {
                    if (stateUpdater.compareAndSet(this, curState, listOf(clauseObject))) {
                        return 1
                    }
                }

                curState is List<*> -> {
                    // A new list is built rather than the old one changed, so the CAS swaps whole
                    // snapshots: [a] becomes [a, b], a failed CAS loops again, and an object
                    // already listed is appended a second time.
                    if (stateUpdater.compareAndSet(this, curState, curState + clauseObject)) {
                        return 1
                    }
                }

                else -> error("Unexpected state: $curState")
            }
        }
    }

    override fun invoke(p1: Throwable) = f(p1)

    companion object {
        @JvmField
        val stateUpdater = AtomicReferenceFieldUpdater.newUpdater(
            SelectImplementation::class.java,
            Any::class.java,
            "state"
        )
    }

    inner class Completed
}
