/*
 * Serves two unrelated callbacks. One instance either reschedules a scheduling context with a
 * raised attempt number inside a critical section, or passes an activity result on to
 * DialogPresenter. The constructor used decides how the three shared fields are read, so an
 * instance must only be called through its own role's method.
 */
package app.tasks2

import android.util.Pair
import app.activityresult.ResultCallback
import app.init.SchedulingContext
import app.init.SchedulingContextImpl
import app.sync.SynchronizationGuard
import com.facebook.CallbackManager
import com.facebook.internal.DialogPresenter
import kotlin.jvm.internal.Ref

/**
 * Reschedules a context with the next attempt number, or forwards an activity result
 * to the dialog presenter.
 */
class DialogCallback private constructor(
    @JvmField val target: Any,
    @JvmField val source: Any,
    @JvmField val receiver: Int
) : SynchronizationGuard.CriticalSection, ResultCallback {

    constructor(runner: ContextRunner, context: SchedulingContextImpl, attempt: Int) : this(runner as Any, context as Any, attempt)

    constructor(callbackManager: CallbackManager, requestCode: Int, objectRef: Ref.ObjectRef<*>) : this(callbackManager as Any, objectRef as Any, requestCode)

    override fun onResult(obj: Any?) {
        val objectRef = this.source as Ref.ObjectRef<*>
        val pair = obj as Pair<*, *>
        DialogPresenter.a(this.target as CallbackManager, this.receiver, objectRef, pair)
    }

    override fun execute(): Any? {
        // Example: built with attempt 2, execution schedules attempt 3. Null is returned because
        // the section yields no value.
        val attempt = this.receiver + 1
        (this.target as ContextRunner).scheduler.schedule(this.source as SchedulingContext, attempt)
        return null
    }
}
