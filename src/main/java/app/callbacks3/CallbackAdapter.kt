package app.callbacks3

import android.app.Activity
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
import com.cyvavel.caloriecounter.core.analytics.getAnalytics
import com.cyvavel.caloriecounter.core.analytics.logTimedEvent
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.utils.TutorialPreferences
import com.cyvavel.caloriecounter.ui.date.DateFragment
import com.cyvavel.caloriecounter.ui.date.DateHeaderView
import com.cyvavel.caloriecounter.ui.nutrition.catalog.common.SearchCatalogFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.share.ShareUserAdapter
import app.activityresult.ResultCallback
import app.health.callbacks.RemoteService
import app.macros.ResultProvider
import app.tasks2.ViewController
import sync.SyncGuard
import tutorial.TutorialPrompt
import util.either.DateSelectionTracker
import app.internal.h
import org.joda.time.DateTime

/**
 * Implements many single-method callbacks in one class. Each method casts target to its own type,
 * so an instance only works for callbacks that match what target holds. kind is read only in
 * invoke and then.
 */
class CallbackAdapter(val target: Any?, val kind: Int) : TaskDispatcher, SyncGuard.GuardedAction, DaemonRequest.Callback, WebDialog.OnCompleteListener, LoginClient.OnCompletedListener, ComponentFactory<Any?>, Deferred.DeferredHandler<CrashlyticsNativeComponent>, Continuation<Any?, Any?>, OnFailureListener, TutorialPrompt.StateListener, ShareUserAdapter.OnUserClickListener, DateHeaderView.DateChangeListener, ResultCallback {

    override fun invoke(): Any? {
        when (kind) {
            1 -> {
                // kind 1 returns the provider's result. Any other kind resets the store and
                // returns null.
                return (target as ResultProvider).getResult()
            }
            else -> {
                (target as ViewController).store.reset()
                return null
            }
        }
    }

    override fun onDateChanged(date: DateTime) {
        val fragment = target as DateFragment
        // Throws NullPointerException if dateProvider is unset, before any selection state
        // changes.
        fragment.dateProvider!!
        // The shared selection is updated before the fragment redraws, so both show the same date.
        DateSelectionTracker.selectedDate = date
        fragment.updateTodayMenuItem(date)
        fragment.showChoosenDate(date)
    }

    override fun onResult(result: Any?) {
        // A null result is ignored, and no chooser is shown.
        val selectedFood = result as Food?
        val currentActivity = target as SearchCatalogFragment

        if (selectedFood != null) {
            currentActivity.showIngredientChooser(selectedFood)
        }
    }

    override fun create(container: ComponentContainer): Any? {
        // Hands back the same target for every request. The container is never consulted.
        return target
    }

    @Throws(RemoteException::class)
    override fun onRemoteResult(remoteService: IInterface, future: e_2) {
        // A RemoteException from fetchResult propagates and leaves the future unset here.
        future.n((remoteService as RemoteService).fetchResult())
    }

    override fun onStateChanged(state: Int) {
        // Only states accepted by h.u mark the tutorial as finished. Other states do nothing.
        if (h.u(state)) {
            val activity = target as Activity
            val prefs = TutorialPreferences.getPreferences(activity)
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            prefs.edit().putBoolean("isHomeUIExplained", true).apply()

            logTimedEvent(getAnalytics(activity), "TUTORIAL_FINISH_HOME_NAVIGATION")
        }
    }

    override fun handle(provider: Provider<CrashlyticsNativeComponent>) {
        val crashlyticsNativeDeferredProxy = target as CrashlyticsNativeComponentDeferredProxy
        Logger.b.b("Crashlytics native component now available.", null)

        val nativeComponent = provider.get()
        // Publishes the native component into the proxy's holder once the deferred provider
        // resolves.
        crashlyticsNativeDeferredProxy.b.set(nativeComponent)
    }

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

        // API-not-available and no-signed-in-user failures both go to listener.a with null. Any
        // other failure passes only its message, which may be null, to listener.b.
        if (!isGoogleApiException && exception !is FirebaseNoSignedInUserException) {
            listener.b(exception.message)
        } else {
            listener.a(null)
        }
    }

    override fun then(task: Task<Any?>): Any? {
        when (kind) {
            8 -> {
                val logger = Logger.b

                // Returns true whenever the report was enqueued. A failed file delete is only
                // logged and does not change the result.
                if (task.isSuccessful) {
                    val report = task.result as CrashlyticsReportWithSessionId
                    logger.b("Crashlytics report successfully enqueued to DataTransport: " + report.c(), null)
                    val reportFile = report.b()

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
                // Copies the task's outcome into source. trySet leaves an already completed source
                // unchanged. A failed task with no exception, such as a canceled one, leaves
                // source untouched.
                val source = target as TaskCompletionSource<Any?>

                if (task.isSuccessful) {
                    source.trySetResult(task.result)
                } else if (task.exception != null) {
                    source.trySetException(task.exception!!)
                }
                return null
            }
        }
    }

    override fun onCompleted(result: LoginClient.Result) {
        val loginFragment = target as LoginFragment

        LoginFragment.z(loginFragment, result)
    }
}
