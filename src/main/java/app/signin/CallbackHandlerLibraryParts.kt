/*
 * Wraps one target object, and each interface method casts that target to the type it needs: FIDO2
 * creation options, a FidoClient, an AppBarLayout, a reflective Type, or a coroutine continuation.
 * The constructor that was used decides which methods can run, and calling a method whose cast
 * does not match throws ClassCastException. The companion keeps one shared instance, built from
 * the application context on first request while a lock on the CallbackHandler class is held.
 */
package app.signin

import app.auth.FidoApiClient
import app.auth.PendingIntentCallback
import app.concurrent.TaskScheduler
import app.insets.InsetsListener
import app.insets.ViewInsets
import app.provider.Provider
import app.sharing.SharedFood
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions
import com.google.android.gms.internal.fido.zzp
import com.google.android.gms.internal.fido.zzs
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.JsonIOException
import com.google.gson.internal.ObjectConstructor
import android.content.Context
import android.os.RemoteException
import android.view.View
import kotlinx.coroutines.CancellableContinuation
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.EnumSet
import java.util.Objects
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Holds library internals R8 merged into CallbackHandler (the FIDO2 RemoteCall, the Google
 * sign-in storage clear, AppBarLayout insets, Gson EnumSet constructor, a Provider and the
 * Task.await continuation of kotlinx-coroutines-play-services); only the excluded
 * SignInServiceStub and Task.await (app.tasks3) use them, kept out of the build.
 */
class CallbackHandlerLibraryParts(val target: Any): InsetsListener, Provider, OnCompleteListener<Any?>, ObjectConstructor<Any>,
    RemoteCall<Any, Any> {
    /**
     * Passes the stored creation options, with a PendingIntentCallback that completes the given
     * source, to the client's service object; a RemoteException from that call propagates.
     */
    @Throws(RemoteException::class)
    override fun accept(service: Any?, completerSource: Any?) {
        val client = service as zzp
        val callback = PendingIntentCallback(completerSource as TaskCompletionSource<*>)
        (client.service as zzs).zzc(callback, target as PublicKeyCredentialCreationOptions)
    }

    /**
     * Empties the storage's preferences while holding its lock, inside a method that is also
     * synchronized on this wrapper. apply writes to disk asynchronously, so the write may finish
     * after the lock is released.
     */
    @Synchronized
    fun clear() {
        val storage = target as FidoClient
        val lock = storage.lock
        lock.lock()
        try {
            storage.preferences.edit().clear().apply()
        } finally {
            lock.unlock()
        }
    }

    /**
     * Insets are kept only when the app bar fits system windows, otherwise null, and only a change
     * triggers the relayout. Drawing is enabled only while a status bar foreground exists and the
     * top inset is positive. The insets are returned as received.
     */
    override fun onApplyWindowInsets(v: View, insets: ViewInsets): ViewInsets {
        val appBar = target as AppBarLayout
        val originalInsets = insets
        val localInsets = if (appBar.fitsSystemWindows) originalInsets else null
        if (!Objects.equals(appBar.lastInsets, localInsets)) {
            appBar.lastInsets = localInsets
            appBar.setWillNotDraw(!(appBar.statusBarForeground != null && appBar.topInset > 0))
            appBar.requestLayout()
        }
        return insets
    }

    /**
     * Builds an empty EnumSet for a declared type such as EnumSet<Color>. A raw EnumSet type, or
     * an element type that is not a plain Class such as a wildcard or type variable, throws
     * JsonIOException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun construct(): Any {
        val type = target as Type
        if (type !is ParameterizedType) {
            throw JsonIOException("Invalid EnumSet type: $type")
        }
        val elementType = type.actualTypeArguments[0]
        if (elementType !is Class<*>) {
            throw JsonIOException("Invalid EnumSet type: $type")
        }
        return EnumSet.noneOf(elementType as Class<Nothing>)
    }

    override fun get(): Any {
        return target
    }

    /**
     * The exception is checked before cancellation. A failure resumes the coroutine with that
     * exception, a cancelled task cancels it with no cause, and otherwise it resumes with the
     * task's result.
     */
    override fun onComplete(task: Task<Any?>) {
        val exception = task.exception
        val coroutine = target as CancellableContinuation<Any?>
        if (exception != null) {
            coroutine.resumeWithException(exception)
        } else {
            if (task.isCanceled) {
                coroutine.cancel(null)
            } else {
                coroutine.resume(task.result)
            }
        }
    }

    companion object {
        @JvmField
        var instance: CallbackHandlerLibraryParts? = null

        /**
         * The first call fixes the instance, and later calls return it whatever context they pass.
         * The class-level lock is taken inside the method's own lock.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): CallbackHandlerLibraryParts? {
            val applicationContext = context.applicationContext
            synchronized(CallbackHandler::class.java) {
                if (instance == null) {
                    instance = CallbackHandlerLibraryParts(applicationContext)
                }
                return instance
            }
        }
    }

    // The client is not kept; only the options are stored.
    constructor(client: FidoApiClient, options: PublicKeyCredentialCreationOptions): this(options)

    /**
     * Wraps the FidoClient instance for the context, which clear later casts target back to.
     */
    constructor(context: Context): this(FidoClient.getInstance(context)) {
        val storage = target as FidoClient
        storage.account
        storage.OTPEnrollmentOptions
    }

    /**
     * The no-argument form wraps the object built from TaskScheduler.shared with minutes as the
     * unit.
     */
    constructor(): this(okhttp3.internal.connection.h(TaskScheduler.shared, TimeUnit.MINUTES))
}
