// Library internals (Firebase sessions, heartbeat, App Check and Crashlytics analytics hooks, data
// transport scheduling, Facebook dialog, image and model-download callbacks, a credentials one-tap
// failure, Play services task continuations) that R8 merged into CallbackAdapter, with the
// interfaces they implemented; only the excluded TaskRunner builds one and their types are not in
// the build, so this file stays out of the build.
package app.tasks2

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.credentials.playservices.HiddenActivity
import app.credentials.CredentialErrorCodes
import app.persistence.MetricsStore
import app.sync.SynchronizationGuard
import app.transport.Transformer
import com.facebook.FacebookException
import com.facebook.appevents.internal.FileDownloadTask
import com.facebook.appevents.ml.ModelManager
import com.facebook.internal.FacebookDialogFragment
import com.facebook.internal.ImageRequest
import com.facebook.internal.ImageResponse
import com.facebook.internal.WebDialog
import com.facebook.login.widget.ProfilePictureView
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.interop.InteropAppCheckTokenProvider
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.Qualified
import com.google.firebase.crashlytics.AnalyticsDeferredProxy
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger
import com.google.firebase.database.android.AndroidAppCheckTokenProvider
import com.google.firebase.heartbeatinfo.DefaultHeartBeatController
import com.google.firebase.heartbeatinfo.HeartBeatConsumer
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.platforminfo.UserAgentPublisher
import com.google.firebase.sessions.SessionEvent
import com.google.firebase.sessions.SessionEvents
import java.io.File
import java.util.concurrent.Executor

/**
 * One object serves many callback interfaces. Each method casts target to the type its callback
 * needs, and only execute reads kind. Calling a method whose cast does not match the target throws
 * ClassCastException.
 */
class CallbackAdapterLibraryParts(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : SynchronizationGuard.CriticalSection,
    okhttp3.k_2.b_2,
    OnFailureListener,
    WebDialog.OnCompleteListener,
    ImageRequest.Callback,
    AnalyticsEventLogger,
    Continuation<Any?, Any?>,
    Deferred.DeferredHandler<Any?>,
    ComponentFactory<Any>,
    Transformer,
    FileDownloadTask.Callback {

    /**
     * Encodes the session event to JSON, logs it at debug level and returns the string's bytes.
     */
    override fun apply(obj: Any?): Any {
        val sessionEvent = obj as SessionEvent
        val json = SessionEvents.SESSION_EVENT_ENCODER.encode(sessionEvent)
        Log.d("EventGDTLogger", "Session Event: " + json)
        val bytes = json.toByteArray(kotlin.text.a_2.b)
        return bytes
    }

    /**
     * Every dependency is fetched from the container. The executor is looked up under the
     * Qualified key held in target, so target must be that key.
     */
    override fun c(container: ComponentContainer): Any {
        return DefaultHeartBeatController(
            container.a(Context::class.java),
            container.a(FirebaseApp::class.java).g(),
            container.g(HeartBeatConsumer::class.java),
            container.c(UserAgentPublisher::class.java),
            container.f(this.target as Qualified<*>) as Executor
        )
    }

    /**
     * Forwards the event bundle to the logger held in the proxy.
     */
    override fun e(bundle: Bundle?) {
        (this.target as AnalyticsDeferredProxy).b.e(bundle)
    }

    /**
     * Runs once the deferred provider is available and stores its value, which must be an
     * InteropAppCheckTokenProvider, into the token provider's reference.
     */
    override fun f(provider: Provider<Any?>) {
        val tokenProvider = this.target as AndroidAppCheckTokenProvider
        val obj = provider.get()
        val interopAppCheckTokenProvider = obj as InteropAppCheckTokenProvider
        tokenProvider.b.set(interopAppCheckTokenProvider)
    }

    /**
     * Kind 0 returns the loaded metrics. Any other kind schedules each active context again,
     * passing 1, and returns null; an empty store schedules nothing.
     */
    override fun execute(): Any? {
        when (this.kind) {
            0 -> return (this.target as MetricsStore).loadMetrics()

            else -> {
                val initializer = this.target as SchedulingInitializer
                val contexts = initializer.store.loadActiveContexts()
                for (context in contexts) {
                    initializer.scheduler.schedule(context, 1)
                }
                return null
            }
        }
    }

    /**
     * Hands the dialog result, or the error, to the fragment's static handler.
     */
    override fun onComplete(values: Bundle?, error: FacebookException?) {
        FacebookDialogFragment.z(this.target as FacebookDialogFragment, values, error)
    }

    /**
     * Hands the image response to the profile picture view's static handler.
     */
    override fun onCompleted(response: ImageResponse?) {
        ProfilePictureView.a(this.target as ProfilePictureView, response)
    }

    /**
     * An ApiException whose status code is in the retryable set reports CREATE_INTERRUPTED; any
     * other exception reports CREATE_UNKNOWN. A null activity field throws NullPointerException
     * here.
     */
    override fun onFailure(e: Exception) {
        val activity = this.target as HiddenActivity
        var errorType: String = "CREATE_UNKNOWN"
        if (e is ApiException && e.statusCode in CredentialErrorCodes.retryable) {
            errorType = "CREATE_INTERRUPTED"
        }
        activity.a(activity.a!!, errorType, "During save password, found password failure response from one tap " + e.message)
    }

    /**
     * Copies the task's outcome into the completion source: a success sets the result, and a
     * failure with an exception sets that exception. The try variants leave a source that is
     * already complete unchanged. A task that is neither successful nor holds an exception leaves
     * the source untouched, and the continuation itself always returns null.
     */
    override fun then(task: Task<Any?>): Any? {
        val isSuccessful = task.isSuccessful()
        val source = this.target as TaskCompletionSource<Any?>
        if (isSuccessful) {
            source.trySetResult(task.getResult())
        } else if (task.exception != null) {
            val exception: Exception? = task.exception
            source.trySetException(exception!!)
        }
        return null
    }

    /**
     * Passes the downloaded file, with the target list, to the model manager's task handler.
     */
    override fun onComplete(file: File) {
        val handlers = this.target as List<File>
        ModelManager.TaskHandler.Companion.a(handlers, file)
    }
}
