// Library internals (a Health Connect revoke-permissions call, Firebase auth and App Check token
// handlers, Facebook gaming dialog and feature-check callbacks, a credentials one-tap failure, Play
// services task continuations) that R8 merged into ListenerAdapter, with the interfaces they
// implemented; nothing in the app builds them and their types are not in the build, so this file
// stays out of the build.
package app.callbacks

import android.os.IInterface
import android.os.RemoteException
import androidx.credentials.playservices.HiddenActivity
import app.callbacks3.ServiceCallback
import app.credentials.CredentialErrorCodes
import app.health.callbacks.RemoteService
import com.facebook.FacebookException
import com.facebook.GraphResponse
import com.facebook.gamingservices.ContextChooseDialog
import com.facebook.gamingservices.ContextSwitchDialog
import com.facebook.gamingservices.cloudgaming.DaemonRequest
import com.facebook.internal.FeatureManager
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.util.concurrent.e_2
import com.google.firebase.appcheck.AppCheckTokenResult
import com.google.firebase.auth.internal.InternalAuthProvider
import com.google.firebase.database.android.AndroidAuthTokenProvider
import com.google.firebase.database.core.TokenProvider
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import java.util.concurrent.CountDownLatch
import app.Unit as UnitAlias

/**
 * One object answers seven callback interfaces; owner is cast in each override to whatever that
 * callback serves, and kind splits the two callbacks that need two behaviours, with 4 for the
 * dialogs and 6 for the continuation.
 */
object ListenerAdapterLibraryParts : ServiceCallback, OnFailureListener, FeatureManager.Callback, DaemonRequest.Callback,
    Continuation<Any?, Any?>, OnSuccessListener<Any?>, Deferred.DeferredHandler<Any?> {
    val owner: Any? = null
    val kind: Int = 0

    @Suppress("UNCHECKED_CAST")
    @Throws(RemoteException::class)
    override fun execute(service: IInterface, resultFuture: e_2<*>) {
        val remote = service as RemoteService
        val client = owner as CalorieService
        val context = client.requestContext()
        // Revokes every permission through the remote service with the client's request context;
        // the future is cast to a Unit future and handed to the callback rather than completed
        // here.
        remote.revokeAllPermissions(context, RevokeAllPermissionsCallback(resultFuture as e_2<UnitAlias>))
    }

    /**
     * Runs once the deferred auth provider becomes available and stores it in the token provider,
     * so the token provider only gets it after that moment.
     */
    override fun handle(provider: Provider<Any?>) {
        val tokenProvider = owner as AndroidAuthTokenProvider
        val authProvider = provider.get() as InternalAuthProvider
        tokenProvider.b.set(authProvider)
    }

    override fun onCompleted(response: GraphResponse?) {
        // Kind 4 hands the response to the choose dialog; every other kind treats owner as a
        // switch dialog.
        when (kind) {
            4 -> ContextChooseDialog.a(owner as ContextChooseDialog, response)
            else -> ContextSwitchDialog.a(owner as ContextSwitchDialog, response)
        }
    }

    override fun onFailure(e: Exception) {
        val activity = owner as HiddenActivity
        // Only an ApiException whose status code is in the interrupted set gives GET_INTERRUPTED;
        // any other failure, including exceptions of other types, gives GET_NO_CREDENTIALS.
        val errorType =
            if (e is ApiException && CredentialErrorCodes.INTERRUPTED_STATUS_CODES.contains(e.statusCode))
                "GET_INTERRUPTED" else "GET_NO_CREDENTIALS"
        val receiver = activity.a!!
        activity.a(receiver, errorType, "During get sign-in intent, failure response from one tap: " + e.message)
    }

    /**
     * Takes the token out of the App Check result and passes it to the completion listener held in
     * owner.
     */
    override fun onSuccess(result: Any?) {
        val token = (result as AppCheckTokenResult).b()
        (owner as TokenProvider.GetTokenCompletionListener).a(token)
    }

    @Suppress("UNCHECKED_CAST")
    override fun then(task: Task<Any?>): Any? {
        val target = owner
        when (kind) {
            // Kind 6 only counts the latch down, whatever the task's outcome, so a waiting thread
            // wakes on success and on failure alike.
            6 -> {
                (target as CountDownLatch).countDown()
                return null
            }
            else -> {
                // Mirrors the task into the completion source: its result on success, or its
                // exception on failure; a task that failed without an exception leaves the source
                // open, and setResult and setException throw if the source is already complete.
                val successful = task.isSuccessful
                val source = target as TaskCompletionSource<Any?>
                if (successful) {
                    source.setResult(task.result)
                } else if (task.exception != null) {
                    source.setException(task.exception!!)
                }
                return null
            }
        }
    }

    override fun onCompleted(enabled: Boolean) {
        // Forwards the feature check's answer together with the string held in owner.
        FacebookException.a(owner as String, enabled)
    }
}
