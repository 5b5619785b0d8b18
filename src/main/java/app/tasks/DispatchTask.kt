/*
 * Runs one of several unrelated actions on target, chosen by kind, when executed as a Runnable.
 * Each branch casts target to the type it needs, so a kind paired with a target of another type
 * fails with ClassCastException only once run is called. Kinds 0 through 14 have their own
 * branches, and any other value, negatives included, falls to the last branch. Most branches pass
 * target to a single call, and kind 0 holds the only multi-step logic, recreating an activity.
 */
package app.tasks

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import androidx.fragment.app.z_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.w_2
import androidx.profileinstaller.ProfileInstaller
import app.functions.ZeroArgFunction
import app.measurement.ProfileInstallOptions
import com.facebook.appevents.AppEventQueue
import com.facebook.appevents.FlushReason
import com.facebook.appevents.codeless.CodelessManager
import com.facebook.internal.FetchedAppGateKeepersManager
import com.facebook.internal.FetchedAppSettingsManager
import com.facebook.internal.FileLruCache
import com.facebook.login.DeviceAuthDialog
import com.google.firebase.installations.FirebaseInstallations
import controllers.TaskController
import kotlinx.coroutines.f0_2

class DispatchTask(val target: Any?, val kind: Int) : Runnable {

    override fun run() {
        when (this.kind) {
            0 -> {
                val activity = this.target as Activity

                // A finishing activity is left alone, so no recreate is started on it.
                if (activity.isFinishing) {
                    return
                }

                val sdkInt = Build.VERSION.SDK_INT
                // From API 28 on, plain recreate is used and the helper's fields are never read.
                if (sdkInt >= 28) {
                    activity.recreate()
                    return
                }
                // On API 26 and 27 the reflective path needs recreateMethod, so SDK 27 with it
                // null goes straight to the plain recreate below, while SDK 25 only needs one
                // activity-thread value to be non-null.
                val isOreo = sdkInt == 26 || sdkInt == 27
                val recreateMethod = ActivityLifecycleHelper.recreateMethod

                if ((!isOreo || recreateMethod != null) && (ActivityLifecycleHelper.activityThreadInstance != null || ActivityLifecycleHelper.currentActivityThread != null)) {
                    try {
                        // Both token and record must be found, or control leaves the try and
                        // reaches the plain recreate.
                        val token = ActivityLifecycleHelper.activityTokens.get(activity)

                        if (token != null) {
                            val activityRecord = ActivityLifecycleHelper.activityRecords.get(activity)

                            if (activityRecord != null) {
                                val application = activity.application
                                val lifecycleCallbacks = ActivityLifecycleHelper.LifecycleCallbacks(activity)
                                // The callbacks are registered and the token wrapper is posted
                                // before the relaunch starts.
                                application.registerActivityLifecycleCallbacks(lifecycleCallbacks)

                                val handler = ActivityLifecycleHelper.handler
                                handler.post(RunnableWrapper(lifecycleCallbacks, token))

                                // finally posts the task even when the relaunch throws; the outer
                                // catch then swallows the throw and a plain recreate follows.
                                try {
                                    if (isOreo) {
                                        recreateMethod!!.invoke(activityRecord, token, null, null, 0, false, null, null, false, false)
                                    } else {
                                        activity.recreate()
                                    }
                                } finally {
                                    handler.post(
                                        ActivityRecreateTask(
                                            application,
                                            lifecycleCallbacks
                                        )
                                    )
                                }
                                return
                            }
                        }
                    } catch (e: Throwable) {
                        // reflective relaunch failed, fall back to a plain recreate
                    }
                }
                // Reached before API 28 when any requirement above is missing or any step threw.
                activity.recreate()
                return
            }
            1 -> {
                ProfileInstaller.writeProfile(this.target as Context, ProfileInstallOptions(), ProfileInstaller.a, false)
                return
            }

            2 -> {
                z_2.c(4, this.target as ArrayList<View>)

                return
            }
            3 -> {
                val owner = this.target as w_2
                val registry = owner.f

                // ON_PAUSE is sent only when owner.b is zero, and setting owner.c here lets the
                // next check send ON_STOP in the same run.
                if (owner.b == 0) {
                    owner.c = true
                    registry.f(Lifecycle.Event.ON_PAUSE)
                }
                // ON_STOP needs owner.a to be zero and owner.c set, now or by an earlier run, and
                // then owner.d is set.
                if (owner.a == 0 && owner.c) {
                    registry.f(Lifecycle.Event.ON_STOP)
                    owner.d = true
                }
                return
            }
            4 -> {
                AppEventQueue.c(this.target as FlushReason)
                return
            }
            5 -> {
                CodelessManager.a(this.target as String)
                return
            }
            6 -> {
                FetchedAppGateKeepersManager.a(this.target as FetchedAppGateKeepersManager.Callback)
                return
            }
            7 -> {
                FetchedAppSettingsManager.c(this.target as FetchedAppSettingsManager.FetchedAppSettingsCallback)
                return
            }
            8 -> {
                FileLruCache.a(this.target as FileLruCache)
                return
            }
            9 -> {
                DeviceAuthDialog.y(this.target as DeviceAuthDialog)
                return
            }
            10 -> {
                // This branch never returns normally; it always throws.
                val throwable = this.target as Throwable

                // An OutOfMemoryError stays one, with a message and the original as cause, and any
                // other throwable is wrapped in a RuntimeException.
                if (throwable is OutOfMemoryError) {
                    val outOfMemoryError = OutOfMemoryError("Firestore (25.0.0) ran out of memory. Check your" + " queries to make sure they are not loading an excessive amount of" + " data.")
                    outOfMemoryError.initCause(throwable)
                    throw outOfMemoryError
                }
                throw RuntimeException("Internal error in Cloud Firestore (25.0.0).", throwable)
            }
            11 -> {
                (this.target as FirebaseInstallations).c()
                return
            }
            12 -> {
                (this.target as ZeroArgFunction).invoke()
                return
            }
            13 -> {
                (this.target as TaskController).setActive(true)
                return
            }
            14 -> {
                androidx.work.impl.background.systemalarm.c_2.c(this.target as androidx.work.impl.background.systemalarm.c_2)
                return
            }
            else -> {
                (this.target as f0_2).d(null)
                return
            }
        }
    }
}
