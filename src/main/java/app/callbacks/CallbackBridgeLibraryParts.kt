// Library internals (Firebase components, Health Connect client, data transport, Facebook SDK) that
// R8 merged into CallbackBridge, with the interfaces they implemented; nothing in the app calls them
// and their types are not in the build, so this file stays out of the build. MoveAllCallback had no
// member here.
package app.callbacks

import android.os.IInterface
import android.os.RemoteException
import android.os.Trace
import androidx.health.platform.client.request.DeleteDataRequest
import app.callbacks3.CallbackListener
import app.health.callbacks.RemoteService
import app.health.client.ServiceClient
import app.tasks2.ViewController
import com.facebook.appevents.codeless.CodelessManager
import com.facebook.appevents.codeless.ViewIndexingTrigger
import com.facebook.appevents.internal.FileDownloadTask
import com.facebook.appevents.ml.Model
import com.facebook.appevents.ml.ModelManager
import com.facebook.internal.FetchedAppSettings
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.common.util.concurrent.e_2
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.cyvavel.caloriecounter.ui.common.MaterialTextInputView
import com.cyvavel.caloriecounter.ui.date.diary.MoveConsumptionDialog
import java.io.File

/**
 * One object answers six callback interfaces; each override casts the same two fields, parameter
 * and callback, to the types it needs, so only the override matching what those fields hold can
 * run without a ClassCastException.
 */
object CallbackBridgeLibraryParts : CallbackListener,
    ServiceClient.ResultListener,
    ViewIndexingTrigger.OnShakeListener,
    MoveConsumptionDialog.MoveAllCallback,
    ComponentFactory<Any?>,
    FileDownloadTask.Callback {
    /**
     * Read by every override and cast to a different type in each: a trace section name, a health
     * client, a ViewController, a model task handler or fetched app settings.
     */
    val parameter: Any? = null
    val callback: Any? = null

    /**
     * Runs the component's factory inside a platform trace section named by parameter; the finally
     * block ends the section even when the factory throws, which keeps each beginSection paired
     * with its endSection.
     */
    override fun create(container: ComponentContainer): Any? {
        val sectionName = parameter as String
        val component = callback as Component<*>

        try {
            Trace.beginSection(sectionName)

            return component.factory.create(container)
        } finally {
            Trace.endSection()
        }
    }

    @Throws(RemoteException::class)
    override fun deleteData(service: IInterface, future: e_2<Void>) {
        // Sends the delete request with the client's request context and passes the future along
        // inside a DeleteDataCallback instead of completing it here.
        val remoteService = service as RemoteService
        val healthClient = parameter as HealthClient
        val deleteRequest = callback as DeleteDataRequest

        healthClient.getRequestContext().let { context ->
            remoteService.deleteData(
                context,
                deleteRequest,
                DeleteDataCallback(future)
            )
        }
    }

    /**
     * For each entry of the map in callback, logs its Int count, widened to Long, as dropped
     * events under its String key with reason INVALID_PAYLOD; an entry mapping "events" to 3 logs
     * three drops for "events".
     */
    override fun logDroppedEvents(): Any? {
        (parameter as ViewController).apply {
            val droppedEvents = callback as Map<*, *>

            droppedEvents.forEach { counterEntry ->
                val (key, value) = counterEntry

                eventLogger.logEventDropped(
                    (value as Int).toLong(),
                    LogEventDropped.Reason.INVALID_PAYLOD,
                    key as String
                )
            }
        }

        return null
    }

    /**
     * Hands the task handler, the model held in callback and the downloaded file together to the
     * handler's companion helper.
     */
    override fun onComplete(fileDownloadTask: File) {
        val taskHandler = parameter as ModelManager.TaskHandler
        val model = callback as Model

        ModelManager.TaskHandler.Companion.b(taskHandler, model, fileDownloadTask)
    }

    /**
     * On a shake, passes the fetched settings and the string held in callback to the codeless
     * manager's helper.
     */
    override fun onShake() {
        CodelessManager.b(parameter as FetchedAppSettings, callback as String)
    }

}
