/*
 * A single Runnable type carries several unrelated one-shot tasks, chosen by id, with its inputs
 * held in the untyped data and key fields. Id 0 delivers a loaded Typeface. Id 1 finishes sign-in
 * for a SignInCoordinator. Id 2 times out a pending IPC request. Id 3 resumes a coroutine from a
 * future. Id 5 forwards a BillingResult to the broadcast listener. Id 4 and every other id log a
 * failure and answer the key with REQUEST_FAILED. Each branch casts data and key to the types it
 * expects, so whoever builds the runnable must pair the id with matching objects, or run throws
 * ClassCastException.
 */
package app.billing2

import android.graphics.Typeface
import android.util.Log
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.BillingResults
import com.google.android.gms.cloudmessaging.zzt
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.internal.ClientCallbacks
import com.google.android.gms.common.api.internal.SignInCoordinator
import com.google.android.gms.common.internal.AccountAccessorProxy
import com.google.android.gms.common.internal.IAccountAccessor
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.play_billing.zzb
import com.google.android.gms.signin.internal.zak
import futures.FutureUtils
import futures.ObservableFuture
import ipc.MessengerConnection
import ipc.PendingRequest
import kotlinx.coroutines.CancellableContinuation
import typeface.TypefaceLoader
import util.BillingCallback
import util.BillingClientHolder
import util.BillingLogEvents
import util.BillingLoggerImpl
import java.util.ArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

class DispatchRunnable : Runnable {
    /**
     * The stored type depends on the id, for example a CallbackAdapter for 0 and a
     * MessengerConnection for 2.
     */
    private val data: Any?
    private val id: Int
    private val key: Any?

    // The id selects which task this runnable performs
    override fun run() {
        when (id) {
            0 -> {
                // If the adapter's callback is null, the typeface is dropped without a report.
                val adapter = data as TypefaceLoader.CallbackAdapter
                val callback = adapter.callback
                if (callback != null) {
                    callback.onTypefaceLoaded(key as Typeface)
                }
                return
            }
            1 -> {
                val zak = data as zak
                val connectionResult = zak.connectionResult
                // Only errorCode 0 counts as success; any other code goes straight to
                // onSignInFailed with the unchanged result.
                val succeeded = connectionResult.errorCode == 0
                val coordinator = key as SignInCoordinator
                if (succeeded) {
                    val zav = zak.resolveAccountResponse
                    // Throws when the resolve response is absent, in which case no failure
                    // callback or disconnect runs in this branch.
                    Preconditions.checkNotNull(zav)
                    val connectionResult2 = zav.connectionResult
                    if (connectionResult2.errorCode != 0) {
                        val valueOf = connectionResult2.toString()
                        // The capacity is the 48-character prefix plus the result text, so the
                        // builder never has to grow.
                        val sb = StringBuilder(valueOf.length + 48)
                        sb.append("Sign-in succeeded with resolve account failure: ")
                        sb.append(valueOf)
                        Log.wtf("SignInCoordinator", sb.toString(), Exception())
                        (coordinator.callbacks as ClientCallbacks).onSignInFailed(connectionResult2)
                        // This early return skips the shared disconnect at the end of the branch,
                        // so it disconnects here itself.
                        coordinator.signInClient.disconnect()
                        return
                    }
                    val callbacks = coordinator.callbacks
                    val iBinder = zav.accountAccessorBinder
                    val accessor: IAccountAccessor?
                    if (iBinder != null) {
                        // A binder from the same process returns its local IAccountAccessor; any
                        // other binder is wrapped in a proxy with the same descriptor.
                        val queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor")
                        accessor = if (queryLocalInterface is IAccountAccessor) queryLocalInterface else AccountAccessorProxy(iBinder, "com.google.android.gms.common.internal.IAccountAccessor")
                    } else {
                        accessor = null
                    }
                    val set = coordinator.scopes
                    val clientCallbacks = callbacks as ClientCallbacks
                    // A missing accessor or a missing scope set both fail sign-in, using a newly
                    // built ConnectionResult in place of the account result.
                    if (accessor == null || set == null) {
                        Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", Exception())
                        clientCallbacks.onSignInFailed(ConnectionResult(4))
                    } else {
                        clientCallbacks.accountAccessor = accessor
                        clientCallbacks.scopes = set
                        // The accessor and scopes are always stored on the callbacks, but the
                        // remote service is requested now only if the client is already ready.
                        if (clientCallbacks.ready) {
                            clientCallbacks.client.getRemoteService(accessor, set)
                        }
                    }
                } else {
                    (coordinator.callbacks as ClientCallbacks).onSignInFailed(connectionResult)
                }
                // Runs after the success path and after the error-code failure path, so the
                // sign-in client is released on both.
                coordinator.signInClient.disconnect()
                return
            }
            2 -> {
                val connection = data as MessengerConnection
                val i = (key as PendingRequest).requestId
                // The lookup, removal and failure happen under the connection's monitor. If the
                // response already arrived and removed the request, get returns null and the
                // timeout does nothing.
                synchronized(connection) {
                    val request = connection.requests.get(i) as PendingRequest?
                    if (request != null) {
                        Log.w("MessengerIpcClient", "Timing out request: $i")
                        connection.requests.remove(i)
                        request.fail(zzt("Timed out waiting for response", null))
                        // Called only after a real timeout has removed a request, so an idle
                        // connection can be released.
                        connection.unbindIfIdle()
                    }
                }
                return
            }
            3 -> {
                val future: Future<*> = data as ObservableFuture<*>
                @Suppress("UNCHECKED_CAST")
                val continuation = key as CancellableContinuation<Any?>
                // A cancelled future cancels the continuation instead of reading a value.
                if (future.isCancelled) {
                    continuation.cancel(null)
                    return
                }
                try {
                    // On success, the future's value resumes the coroutine. An ExecutionException
                    // is unwrapped so the coroutine sees the original cause, and the !! throws if
                    // that cause is null.
                    continuation.resumeWith(Result.success(FutureUtils.getUninterruptibly(future)))
                    return
                } catch (e: ExecutionException) {
                    val cause = e.cause
                    continuation.resumeWith(Result.failure(cause!!))
                    return
                }
            }
            4 -> {
                val logger = (data as BillingClientHolder).logger
                // Logs the failure, then answers the PendingQuery with REQUEST_FAILED and an empty
                // product list.
                val result = BillingResults.REQUEST_FAILED
                (logger as BillingLoggerImpl).log(BillingLogEvents.create(24, 7, result))
                (key as PendingQuery).onResult(result, ArrayList())
                return
            }
            5 -> {
                val client = data as BillingClientHolder
                val result = key as BillingResult
                // Without a listener, the result is only logged through zzb.zzk and otherwise
                // dropped.
                if (client.broadcastManager.listener != null) {
                    client.broadcastManager.listener.onUpdated(result, null)
                    return
                } else {
                    zzb.zzk("BillingClient", "No valid listener is set in BroadcastManager")
                    return
                }
            }
            else -> {
                // This branch covers every id other than 0 to 5. The key must therefore be a
                // BillingCallback, which receives REQUEST_FAILED.
                val logger = (data as BillingClientHolder).logger
                val result = BillingResults.REQUEST_FAILED
                (logger as BillingLoggerImpl).log(BillingLogEvents.create(24, 3, result))
                (key as BillingCallback).onBillingResult(result)
                return
            }
        }
    }

    /**
     * This constructor always sets id 1, so the coordinator and zak are matched to the sign-in
     * branch.
     */
    constructor(coordinator: SignInCoordinator, zak: zak) {
        this.id = 1
        this.key = coordinator
        this.data = zak
    }

    /**
     * A general constructor for all other ids. The caller must supply data and key of the types
     * that run casts to for that id.
     */
    constructor(id: Int, data: Any?, key: Any?) {
        this.id = id
        this.data = data
        this.key = key
    }
}
