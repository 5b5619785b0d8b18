/*
 * Wraps a WorkManager Processor start call in a Runnable, so starting the token's work with its
 * optional extras can be run later.
 */
package app.runtime

import androidx.work.WorkerParameters
import androidx.work.impl.Processor
import androidx.work.impl.StartStopToken

class ProcessorRunnable(val processor: Processor, val request: StartStopToken, val extras: WorkerParameters.RuntimeExtras?) : Runnable {
    override fun run() {
        processor.startWork(request, extras)
    }
}
