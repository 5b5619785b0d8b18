// Library internals (data transport guards, Firebase components, Crashlytics and database auth
// callbacks, Facebook login, dialog and gaming callbacks, a Health Connect remote result, Play
// services task continuations) that R8 merged into CallbackAdapter, with the interfaces they
// implemented; nothing in the app builds them and their types are not in the build, so this file
// stays out of the build.
package app.callbacks3

import android.os.Bundle
import android.os.IInterface
import android.os.RemoteException
import com.facebook.FacebookException
import com.facebook.GraphResponse
import com.facebook.gamingservices.ContextCreateDialog
import com.facebook.gamingservices.cloudgaming.DaemonRequest
import com.facebook.internal.FacebookDialogFragment
import com.facebook.internal.WebDialog
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApiNotAvailableException
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.Logger
import com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId
import com.google.firebase.database.core.TokenProvider
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.internal.api.FirebaseNoSignedInUserException
import com.google.common.util.concurrent.e_2
import app.health.callbacks.RemoteService
import app.macros.ResultProvider
import app.tasks2.ViewController
import sync.SyncGuard

/**
 * One class answers nine callback interfaces; target is cast in each override to the object that
 * callback serves, and kind changes behaviour only in invoke, where 1 is special, and in then,
 * where 8 is special.
 */
class CallbackAdapterLibraryParts(val target: Any?, val kind: Int) : TaskDispatcher, SyncGuard.GuardedAction, DaemonRequest.Callback, WebDialog.OnCompleteListener, LoginClient.OnCompletedListener, ComponentFactory<Any?>, Deferred.DeferredHandler<CrashlyticsNativeComponent>, Continuation<Any?, Any?>, OnFailureListener {

    /**
     * Kind 1 returns the result provider's value; any other kind resets the controller's store and
     * returns null.
     */
    override fun invoke(): Any? {
        when (kind) {
            1 -> {
                return (target as ResultProvider).getResult()
            }
            else -> {
                (target as ViewController).store.reset()
                return null
            }
        }
    }

    /**
     * The container is ignored, so every call returns the same target object instead of building a
     * new instance.
     */
    override fun create(container: ComponentContainer): Any? {
        return target
    }

    /**
     * Fetches the result from the remote service and hands it straight to the future.
     */
    @Throws(RemoteException::class)
    override fun onRemoteResult(remoteService: IInterface, future: e_2) {
        future.n((remoteService as RemoteService).fetchResult())
    }

    /**
     * Logs that the native component is available before storing the provided component in the
     * proxy, so the log line comes first.
     */
    override fun handle(provider: Provider<CrashlyticsNativeComponent>) {
        val crashlyticsNativeDeferredProxy = target as CrashlyticsNativeComponentDeferredProxy
        Logger.b.b("Crashlytics native component now available.", null)

        val nativeComponent = provider.get()
        crashlyticsNativeDeferredProxy.b.set(nativeComponent)
    }

    /**
     * Passes the dialog result bundle, or the exception, through to the fragment's static helper.
     */
    override fun onComplete(bundle: Bundle?, exception: FacebookException?) {
        FacebookDialogFragment.y(target as FacebookDialogFragment, bundle, exception)
    }

    override fun onCompleted(response: GraphResponse?) {
        val contextDialog = target as ContextCreateDialog

        ContextCreateDialog.b(contextDialog, response)
    }

    override fun onFailure(exception: Exception) {
        val isGoogleApiException = exception is FirebaseApiNotAvailableException
        val listener = target as TokenProvider.GetTokenCompletionListener

        // Two exception types, API-not-available and no-signed-in-user, are passed on as a null
        // value rather than with the exception's message; every other failure hands its message to
        // the listener.
        if (!isGoogleApiException && exception !is FirebaseNoSignedInUserException) {
            listener.b(exception.message)
        } else {
            listener.a(null)
        }
    }

    override fun then(task: Task<Any?>): Any? {
        when (kind) {
            // Kind 8 treats the task as an enqueued Crashlytics report: success logs it, deletes
            // its file and returns true, while failure logs the exception and returns false.
            8 -> {
                val logger = Logger.b

                if (task.isSuccessful) {
                    val report = task.result as CrashlyticsReportWithSessionId
                    logger.b("Crashlytics report successfully enqueued to DataTransport: " + report.c(), null)
                    val reportFile = report.b()

                    // A failed delete is only logged; the result stays true because the report was
                    // enqueued anyway.
                    if (reportFile.delete()) {
                        logger.b("Deleted report file: " + reportFile.path, null)
                    } else {
                        logger.f("Crashlytics could not delete report file: " + reportFile.path, null)
                    }
                    return true
                } else {
                    logger.f("Crashlytics report could not be enqueued to DataTransport", task.exception)
                }
                return false
            }
            else -> {
                val source = target as TaskCompletionSource<Any?>

                // The try variants ignore a source that is already complete, so a late second
                // completion does not throw; a failed task without an exception leaves the source
                // open.
                if (task.isSuccessful) {
                    source.trySetResult(task.result)
                } else if (task.exception != null) {
                    source.trySetException(task.exception!!)
                }
                return null
            }
        }
    }

    /**
     * Passes the login result to the fragment's static helper.
     */
    override fun onCompleted(result: LoginClient.Result) {
        val loginFragment = target as LoginFragment

        LoginFragment.z(loginFragment, result)
    }
}
