/*
 * Runs each task at once on the thread that calls execute, without queueing.
 */
package app.tasks3

import java.util.concurrent.Executor

internal object DirectExecutor : Executor {
    override fun execute(r: Runnable): Unit = r.run()
}
