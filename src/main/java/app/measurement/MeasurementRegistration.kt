/*
 * Wraps the Android measurement API in suspend functions. The platform subclass gets a
 * MeasurementManager from the context. Each call is turned into a suspension:
 * suspendCancellableCoroutine hands the continuation, adapted by asOutcomeReceiver, to the
 * manager, so the coroutine resumes with the reported result or throws the reported error.
 * Callbacks are given a CallingThreadExecutor.
 */
package app.measurement

import android.adservices.measurement.MeasurementManager
import android.content.Context
import android.net.Uri
import android.view.InputEvent
import androidx.core.os.asOutcomeReceiver
import kotlinx.coroutines.suspendCancellableCoroutine

abstract class MeasurementRegistration {

    /** Returns status of Measurement API.  */
    abstract suspend fun getMeasurementApiStatus(): Int

    /** Registers a source with the Measurement API.  */
    abstract suspend fun registerSource(
        registrationUri: Uri,
        inputEvent: InputEvent?
    )

    /** Registers a trigger with the Measurement API.  */
    abstract suspend fun registerTrigger(triggerUri: Uri)


    class PlatformMeasurementRegistration : MeasurementRegistration {
        @JvmField
        val measurementManager: android.adservices.measurement.MeasurementManager

        // Being internal, this constructor can be called only from within the same module.
        internal constructor(context: Context) {
            measurementManager =
                context.getSystemService<android.adservices.measurement.MeasurementManager>(
                    MeasurementManager::class.java
                )
        }

        override suspend fun getMeasurementApiStatus(): Int {
            // Resumes with the Int status that the outcome receiver gets. No invokeOnCancellation
            // is registered here, so cancelling the coroutine only stops the wait and passes
            // nothing to the manager.
            return suspendCancellableCoroutine<Int> { continuation ->
                measurementManager.getMeasurementApiStatus(
                    CallingThreadExecutor(),
                    continuation.asOutcomeReceiver()
                )
            }
        }

        override suspend fun registerSource(uri: Uri, inputEvent: InputEvent?) {
            // The resumed value is discarded, so this only waits for success or rethrows the error
            // the manager reports.
            suspendCancellableCoroutine<Any> { continuation ->
                measurementManager.registerSource(
                    uri, inputEvent, CallingThreadExecutor(),
                    continuation.asOutcomeReceiver()
                )
            }
        }

        override suspend fun registerTrigger(triggerUri: Uri) {
            // Like registerSource, this waits for completion and surfaces only a reported error.
            suspendCancellableCoroutine<Any> { continuation ->
                measurementManager.registerTrigger(
                    triggerUri,
                    CallingThreadExecutor(),
                    continuation.asOutcomeReceiver()
                )
            }
        }

        // Never completes normally.
        suspend fun registerWebSource(request: WebSourceRegistration) {
            suspendCancellableCoroutine<Unit> {
                WebRegistrationRequests.prepareSource()
                throw NullPointerException()
            }
        }

        // Never completes normally.
        suspend fun registerWebTrigger(request: DatabaseHelper) {
            suspendCancellableCoroutine<Unit> {
                WebRegistrationRequests.prepareTrigger()
                throw NullPointerException()
            }
        }

        // Never completes normally.
        suspend fun deleteRegistrations(request: InventoryHistory) {
            suspendCancellableCoroutine<Unit> {
                RegistrationDeletions.prepare()
                throw NullPointerException()
            }
        }
    }
}
