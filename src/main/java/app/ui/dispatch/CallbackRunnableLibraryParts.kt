// Library internals (Facebook SDK, AndroidX, Firebase, WorkManager and fragment strict-mode
// callbacks) that R8 merged into CallbackRunnable; nothing in the app starts these kinds and their
// types are not in the build, so this file stays out of the build.
package app.ui.dispatch

import app.registry.FragmentLifecycleRegistry
import app.work.WorkerFutureRunnable

/**
 * Dispatches one of many callbacks by number, casting target and argument to the types the chosen
 * branch needs, so a mismatched pair fails with ClassCastException.
 */
object CallbackRunnableLibraryParts {
    fun run(kind: Int, target: Any?, argument: Any?) {
        when (kind) {
            0 -> com.facebook.appevents.suggestedevents.ViewOnClickListener.a(target as String, argument as String)
            1 -> {
                val registry = target as FragmentLifecycleRegistry
                val future = argument as com.google.common.util.concurrent.e_2
                // Removes the future while holding the lock on the registry's pendingFutures list,
                // so the removal does not interleave with other code that locks the same list.
                synchronized(registry.pendingFutures) { registry.pendingFutures.remove(future) }
            }
            2 -> (target as androidx.activity.ComponentActivity).addObserverForBackInvoker(argument as androidx.activity.OnBackPressedDispatcher)
            3 -> com.facebook.AccessTokenManager.b(target as com.facebook.AccessTokenManager, argument as com.facebook.AccessToken.AccessTokenRefreshCallback)
            4 -> com.facebook.GraphRequest.Companion.b(target as java.util.ArrayList<*>, argument as com.facebook.GraphRequestBatch)
            5 -> com.facebook.appevents.AppEventQueue.b(target as com.facebook.appevents.AccessTokenAppIdPair, argument as com.facebook.appevents.AppEvent)
            6 -> com.facebook.appevents.AppEventsLoggerImpl.a(target as android.content.Context, argument as com.facebook.appevents.AppEventsLoggerImpl)
            7 -> com.facebook.appevents.codeless.ViewIndexer.a(target as String, argument as com.facebook.appevents.codeless.ViewIndexer)
            8 -> com.facebook.appevents.iap.InAppPurchaseBillingClientWrapper.a(target as com.facebook.appevents.iap.InAppPurchaseBillingClientWrapper, argument as Runnable)
            9 -> com.facebook.bolts.Task.f(target as java.util.concurrent.ScheduledFuture<*>, argument as com.facebook.bolts.TaskCompletionSource<*>)
            10 -> com.facebook.login.LoginLogger.a(target as com.facebook.login.LoginLogger, argument as android.os.Bundle)
            11 -> com.facebook.login.widget.LoginButton.d(target as String, argument as com.facebook.login.widget.LoginButton)
            12 -> {
                val token = (argument as com.google.firebase.internal.InternalTokenResult).a
                (target as com.google.firebase.database.core.TokenProvider.TokenChangeListener).a(token)
            }
            15 -> {
                val v = argument as androidx.fragment.app.strictmode.Violation
                // The violation is logged with the target string in the message and then rethrown,
                // so this kind always ends in an exception.
                android.util.Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in ${target as String}", v)
                throw v
            }
            else -> {
                val worker = target as WorkerFutureRunnable
                val future = argument as androidx.work.impl.utils.futures.a_2
                val outer = worker.resultFuture
                // If the worker's resultFuture holds an AbstractFuture.b_2 value in a, the given
                // future is cancelled with interruption allowed. Otherwise the worker's task is
                // started and its return value is passed to future.l.
                if (outer.a is androidx.work.impl.utils.futures.AbstractFuture.b_2) {
                    future.cancel(true)
                } else {
                    future.l(worker.task.start())
                }
            }
        }
    }
}
