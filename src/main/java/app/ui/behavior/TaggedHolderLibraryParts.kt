/*
 * Adapts one holder to several unrelated callback interfaces, and every method casts target to the
 * type it expects, so a holder built with the wrong target fails at that cast. Only construct,
 * logEvent and toString read kind to choose a branch; the other methods assume that target already
 * fits. The no-argument constructor pairs a main-looper Handler from createMainHandler with kind
 * 11, which is the target that cancelCallback and postDelayed need. ofChar builds TaggedHolder
 * values, not instances of this class.
 */
package app.ui.behavior

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResult
import app.activityresult.ResultCallback
import app.callbacks.ConfigDispatcher
import app.handler.HandlerFactory
import app.lifecycle.InsetsListener
import app.lifecycle.ViewInsets
import app.measurement.LogEventRunnable
import app.measurement.MeasurementRuntime
import app.nutrition.CalorieEstimate
import app.profile.UserProfile
import app.telemetry.TelemetryClient
import app.telemetry.TelemetryService
import app.util.AppUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProxyBillingActivityV2
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.internal.base.zac
import com.google.android.gms.internal.play_billing.zzb
import com.google.android.gms.measurement.internal.zzim
import com.google.android.gms.measurement.internal.zzin
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.gson.JsonIOException
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.EnumMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import org.joda.time.DateTime
import org.joda.time.Years

/**
 * Holds library internals R8 merged into TaggedHolder (gms telemetry RemoteCall, Play Billing's
 * proxy activity result, CollapsingToolbarLayout insets, Gson constructors, HandlerCompat,
 * measurement event logging, a Task continuation, coroutines' select state names, measurement
 * consent ids); nothing in the project calls them, kept out of the build. (TaggedHolder's
 * computeDailyTarget moved to calculation.Calculator.)
 */
class TaggedHolderLibraryParts(val target: Any?, val kind: Int) :
    InsetsListener, ObjectConstructor<Any>, OnCompleteListener<Any>, RemoteCall<Any, Any>, ResultCallback {
    /** [kind] selects which of the implemented callbacks [target] serves. */
    constructor() : this(createMainHandler(), 11)

    /**
     * The parcel comes from the service, receives the target's TelemetryData and is passed to zad
     * with code 1. The task is completed with a null result only after that call returns, so an
     * exception in any step leaves the completion source unset.
     */
    @Suppress("DEPRECATION")
    override fun accept(client: Any, completer: Any) {
        val gmsClient = client as TelemetryClient
        val source = completer as TaskCompletionSource<Any?>
        val service = gmsClient.service as TelemetryService
        val parcel = service.zaa()
        zac.zac(parcel, target as TelemetryData)
        service.zad(1, parcel)
        source.setResult(null)
    }

    /**
     * The response code goes to the proxy's receiver only when one is set. A warning is logged
     * when either the activity result or the response code is not OK, and the proxy activity is
     * finished in every case.
     */
    override fun onResult(result: Any) {
        val activityResult = result as ActivityResult
        val proxy = target as ProxyBillingActivityV2

        val code = zzb.zze(activityResult.data, "ProxyBillingActivityV2").a
        val receiver = proxy.c
        if (receiver != null) {
            receiver.send(code, activityResult.data?.extras)
        }
        val resultCode = activityResult.resultCode
        if (resultCode != Activity.RESULT_OK || code != BillingClient.BillingResponseCode.OK) {
            zzb.zzk(
                "ProxyBillingActivityV2",
                "Alternative billing only dialog finished with resultCode $resultCode and billing's responseCode: $code"
            )
        }
        proxy.finish()
    }

    /**
     * Stores null instead of the insets when the toolbar does not fit system windows, and requests
     * a layout only when the stored value changes. The returned insets have their system-window
     * part consumed either way.
     */
    override fun onApplyInsets(view: View, windowInsets: ViewInsets): ViewInsets {
        val collapsingToolbar = target as CollapsingToolbarLayout
        var current: ViewInsets? = windowInsets
        if (!collapsingToolbar.fitsSystemWindows) {
            current = null
        }
        if (collapsingToolbar.K != current) {
            collapsingToolbar.K = current
            collapsingToolbar.requestLayout()
        }
        return windowInsets.impl.consumeSystemWindowInsets()
    }

    override fun construct(): Any = when (kind) {
        1 -> {
            val type = target as Class<Any>
            try {
                UnsafeAllocator.INSTANCE.newInstance(type)
            } catch (e: Exception) {
                throw RuntimeException(
                    "Unable to create instance of $type. " +
                    "Registering an InstanceCreator or a TypeAdapter for this type, " +
                    "or adding a no-args constructor may fix this problem.", e)
            }
        }
        else -> {
            val type = target as Type
            // For EnumMap<Day, String> the map is keyed by Day's class. A raw EnumMap, or a key
            // given as a wildcard or type variable, throws JsonIOException.
            if (type !is ParameterizedType) throw JsonIOException("Invalid EnumMap type: $type")
            val keyType = type.actualTypeArguments[0]
            if (keyType !is Class<*>) throw JsonIOException("Invalid EnumMap type: $type")
            EnumMap<Nothing, Any>(keyType as Class<Nothing>)
        }
    }

    fun cancelCallback(runnable: Runnable) = (target as Handler).removeCallbacks(runnable)

    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        (target as Handler).postDelayed(runnable, delayMillis)
    }

    /**
     * Kind 14 always takes the error path. Otherwise a null or empty appId only leads to a
     * warning, and a known appId is wrapped with the event name and bundle in a LogEventRunnable
     * tagged 2, which is passed to n on the facade's zzl().
     */
    fun logEvent(appId: String?, eventName: String?, bundle: Bundle?) {
        fun notInitialized() {
            // Returns without logging while the facade's v is null; otherwise requireInitialized
            // is called with the logger before the warning with the event name is written.
            val runtime = (target as com.google.android.gms.measurement.internal.h).v ?: return
            val logger = runtime.logger
            MeasurementRuntime.requireInitialized(logger)
            logger.warning.log("AppId not known when logging event", eventName)
        }

        fun internalError() {
            val c = target as com.google.android.gms.measurement.internal.e_2
            // This path accepts only an empty appId; the bundle is then recorded as an _err event
            // with origin auto and the current wall-clock time.
            if (!TextUtils.isEmpty(appId)) {
                throw IllegalStateException("Unexpected call on client side")
            }
            c.x(
                "auto", "_err",
                bundle, true, true,
                System.currentTimeMillis()
            )
        }

        if (kind == 14) {
            internalError()
        } else if (TextUtils.isEmpty(appId)) {
            notInitialized()
        } else {
            val facade = target as com.google.android.gms.measurement.internal.h
            facade.zzl().n(LogEventRunnable(this, appId, eventName, bundle, 2))
        }
    }

    override fun onComplete(task: Task<Any>) {
        val cont = target as Continuation<String?>
        // A failed or cancelled task resumes the continuation with null, not with an exception. A
        // successful result that is not a String throws ClassCastException at the cast.
        if (!task.isSuccessful) {
            cont.resume(null)
            return
        }
        val result = task.result as String?
        cont.resume(result)
    }

    override fun toString(): String = when (kind) {
        10 -> ConfigDispatcher.appendAndGet(StringBuilder("<"), target as String, '>')
        else -> super.toString()
    }

    companion object {
        @JvmStatic
        fun ofChar(s: String?): TaggedHolder {
            // Only a one-character string goes through zzin.b. Null, "" and "ab" all give
            // zzim.UNINITIALIZED, and either way the holder is tagged 13.
            val m = if (s.isNullOrEmpty() || s.length > 1) zzim.UNINITIALIZED else zzin.b(s[0])
            return TaggedHolder(m, 13)
        }
    }

/**
 * API 28 and later use HandlerFactory.createAsync. Older versions call the Handler(Looper,
 * Callback, boolean) constructor by reflection, passing true for the flag.
 */
private fun createMainHandler(): Handler {
    val looper = Looper.getMainLooper()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        return HandlerFactory.createAsync(looper)
    }
    return try {
        Handler::class.java.getDeclaredConstructor(
            Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType
        ).newInstance(looper, null, true)
    } catch (e: IllegalAccessException) {
        // When that constructor cannot be found or created, a warning is logged and a plain
        // main-looper Handler without the flag is returned.
        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
        Handler(looper)
    } catch (e: InstantiationException) {
        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
        Handler(looper)
    } catch (e: NoSuchMethodException) {
        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
        Handler(looper)
    } catch (e: InvocationTargetException) {
        // An exception thrown by the constructor itself is unwrapped: runtime exceptions and
        // errors are rethrown unchanged, and anything else is wrapped in RuntimeException.
        when (val cause = e.cause) {
            is RuntimeException -> throw cause
            is Error -> throw cause
            else -> throw RuntimeException(cause)
        }
    }
}}
