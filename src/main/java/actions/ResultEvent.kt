package actions

import callback.ActionCallback
import callback.ViewCallback
import com.cyvavel.caloriecounter.ui.account.CallbackRunnable
import java.util.ArrayDeque

/**
 * Runs view steps one after another: a step starts when the one before it has finished, and the
 * action given with a step runs when that step finishes. [queue] holds the running step first,
 * then the waiting ones.
 */
class ResultEvent<T> {
    val queue = ArrayDeque<ViewCallback>()
    val callbacks: MutableMap<ViewCallback, ActionCallback?> = HashMap()

    /** Queues [step]; [action] runs once it has finished. */
    fun onResultSync(step: ViewCallback, action: ActionCallback?) {
        callbacks[step] = action
        queue.add(step)
        // Only a step that finds the queue idle starts at once; the others wait for refresh.
        if (queue.size == 1) startHead()
    }

    fun onResultAsync(step: ViewCallback) = onResultSync(step, null)

    fun subscribe(step: ViewCallback, action: ActionCallback?) = onResultSync(step, action)

    fun start(step: ViewCallback) = onResultAsync(step)

    /** Called when the running step has finished: drops it and starts the next one. */
    fun refresh() {
        queue.poll()
        if (queue.isNotEmpty()) startHead()
    }

    private fun startHead() {
        val step = queue.peek()!!
        step.startAnimation(CallbackRunnable(1, this, step))
    }
}
