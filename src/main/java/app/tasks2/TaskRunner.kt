/*
 * Bundles many small deferred jobs into one Runnable: the kind given at construction selects what
 * run does, and target is cast to the type that job needs. Most branches forward target to a
 * single call. A few do more, such as showing the soft keyboard, starting a one-thread executor,
 * settling a side sheet, loading an emoji font, or setting up a constraint-tracked delegate
 * worker. Each branch casts without checking, so a mismatched kind and target throws
 * ClassCastException.
 */
package app.tasks2

import app.flatbuffer.EmojiMetadataList
import app.fonts.TypefaceFactory
import app.fonts.TypefaceUtil
import app.nav.NavigationController
import app.runtime.SynchronousExecutor
import app.state.StateMachine
import app.tasks.DispatchTask
import app.work.WorkManager
import worker.ConstraintTags

import android.content.Context
import android.os.Trace
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.work.CoroutineWorker
import androidx.work.impl.constraints.WorkConstraintsTracker
import androidx.work.impl.utils.futures.AbstractFuture
import androidx.work.impl.workers.ConstraintTrackingWorker

import com.facebook.GraphRequest
import com.facebook.appevents.cloudbridge.AppEventsConversionsAPITransformerWebRequests
import com.facebook.bolts.CancellationTokenSource
import com.facebook.bolts.Task
import com.facebook.bolts.TaskCompletionSource
import com.facebook.internal.FacebookWebFallbackDialog
import com.facebook.internal.FileLruCache
import com.facebook.login.widget.ToolTipPopup
import com.google.android.material.sidesheet.SideSheetBehavior
import com.cyvavel.caloriecounter.ui.barcode.create.NewBarcodeFoodCategoryFragment

import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Runnable whose work is chosen by [kind]; [target] is the object the work runs on.
 */
class TaskRunner(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : Runnable {

    /** Loads the emoji font and reports the metadata, or the failure, to the loader's callback. */
    private fun fetchEmojiTypeface() {
        val loader = this.target as androidx.emoji2.text.g_2.b_2
        // When loader.h is already null, checked under the lock on loader.d, the method returns
        // before any font work. The same lock guards every later read of loader.h.
        synchronized(loader.d) {
            if (loader.h == null) {
                return
            }
        }
        try {
            val fontInfo = loader.d()
            val resultCode = fontInfo.resultCode
            if (resultCode == 2) {
                synchronized(loader.d) {}
            }
            // Any nonzero result code aborts with an exception. The catch below reports it through
            // the same failure path as every other error.
            if (resultCode != 0) {
                throw RuntimeException("fetchFonts result is not OK. (" + resultCode + ")")
            }
            // The nested try/finally blocks pair each Trace.beginSection with its endSection even
            // when font creation or parsing throws, keeping trace sections balanced.
            val metadataRepo = try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                val context: Context = loader.a
                val typeface = TypefaceFactory.impl.createFromFontInfo(context, arrayOf(fontInfo), 0)
                val buffer = TypefaceUtil.mapFile(loader.a, fontInfo.uri)
                // Both the typeface and the mapped buffer are required, and a missing one becomes
                // an exception handled by the catch.
                if (buffer == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    androidx.emoji2.text.h(typeface, EmojiMetadataList.parse(buffer))
                } finally {
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }
            // loader.h is read again under the lock, so a value cleared while the font was loading
            // is not called.
            synchronized(loader.d) {
                val callback = loader.h
                if (callback != null) {
                    callback.b(metadataRepo)
                }
            }
            // loader.b() runs after both the success and failure reports, once the callback step
            // is finished.
            loader.b()
        } catch (e: Throwable) {
            synchronized(loader.d) {
                val callback = loader.h
                if (callback != null) {
                    callback.a(e)
                }
            }
            loader.b()
        }
    }

    override fun run() {
        when (this.kind) {
            0 -> {
                val initializer = this.target as SchedulingInitializer
                initializer.guard.runCriticalSection(CallbackAdapterLibraryParts(initializer, 1))
            }

            1 -> {
                val view = this.target as View
                val systemService = view.context.getSystemService("input_method")
                (systemService as InputMethodManager).showSoftInput(view, 0)
            }

            2 -> {
                val timeUnit: TimeUnit = TimeUnit.MILLISECONDS
                val linkedBlockingQueue = LinkedBlockingQueue<Runnable>()
                // With zero core threads, a maximum of one and an unbounded queue, the
                // DispatchTask runs on a single background thread. The zero keep-alive lets that
                // thread end as soon as the queue is empty.
                val threadPoolExecutor = ThreadPoolExecutor(0, 1, 0L, timeUnit, linkedBlockingQueue)
                val context = this.target as Context
                threadPoolExecutor.execute(DispatchTask(context, 1))
            }

            3 -> (this.target as NavigationController).setReady(true)
            4 -> {
                // The stored runnable is run and then cleared, so running this task twice executes
                // it only once.
                val executor = this.target as ComponentActivity.f_2
                val runnable = executor.b
                if (runnable != null) {
                    runnable.run()
                    executor.b = null
                }
            }

            5 -> androidx.activity.j_2.a(this.target as androidx.activity.j_2)
            6 -> Fragment.x(this.target as Fragment)
            7 -> {
                val worker = this.target as CoroutineWorker
                if (worker.f.a is AbstractFuture.b_2) {
                    worker.e.d(null)
                }
            }

            8 -> AppEventsConversionsAPITransformerWebRequests.a(this.target as GraphRequest)
            9 -> CancellationTokenSource.a(this.target as CancellationTokenSource)
            10 -> Task.Companion.g(this.target as TaskCompletionSource<Any?>)
            11 -> FacebookWebFallbackDialog.d(this.target as FacebookWebFallbackDialog)
            12 -> FileLruCache.b(this.target as Array<File>)
            13 -> ToolTipPopup.b(this.target as ToolTipPopup)
            14 -> NewBarcodeFoodCategoryFragment.focusBrandField(this.target as NewBarcodeFoodCategoryFragment)
            15 -> {
                val settleTask = this.target as SideSheetBehavior.c_2
                // settleTask.b is cleared before either branch. It is false after this run
                // whichever path is taken, including when neither condition holds.
                settleTask.b = false
                val behavior = settleTask.`this$0`
                val dragHelper = behavior.s
                if (dragHelper != null && dragHelper.g()) {
                    settleTask.a(settleTask.a)
                } else if (behavior.r == 2) {
                    behavior.x(settleTask.a)
                }
            }

            16 -> fetchEmojiTypeface()

            17 -> {
                val stateMachine = this.target as StateMachine
                // moveTo comes before dispatch, so the dispatch works from the new state.
                stateMachine.moveTo(9)
                stateMachine.dispatch()
            }

            18 -> (this.target as Toolbar).n()
            19 -> androidx.work.impl.background.systemalarm.c_2.b(this.target as androidx.work.impl.background.systemalarm.c_2)
            else -> {
                // Any kind without its own branch, 20 and above or negative, lands here and is
                // treated as a ConstraintTrackingWorker.
                val worker = this.target as ConstraintTrackingWorker
                if (worker.r.a !is AbstractFuture.b_2) {
                    // The delegate class name comes from the worker's input under this key. A
                    // missing, non-string or empty value ends the work with a_3() and creates no
                    // delegate.
                    val obj = worker.b.b.a.get("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME")
                    val className: String? = obj as? String
                    val logger = androidx.work.k_2.d()
                    if (className != null && className.length != 0) {
                        // The delegate is stored on worker.s before the null check. A null result
                        // from the factory also ends with a_3().
                        val delegate = worker.b.e.a(worker.a, className, worker.e)
                        worker.s = delegate
                        if (delegate == null) {
                            logger.a(ConstraintTags.TAG, "No worker to delegate to.")
                            worker.r.j(androidx.work.j_2.a_2.a_3())
                        } else {
                            val workManager = WorkManager.getInstance(worker.a)
                            // The work spec is looked up by the id in string form. If it is no
                            // longer in the database, the outcome is the same a_3() as a missing
                            // delegate.
                            val workSpec = workManager.workDatabase.workSpecDao().getWorkSpec(worker.b.a.toString())
                            if (workSpec == null) {
                                worker.r.j(androidx.work.j_2.a_2.a_3())
                            } else {
                                val tracker = WorkConstraintsTracker(workManager.trackers)
                                val dispatcher = workManager.workTaskExecutor.taskCoroutineDispatcher
                                val job = androidx.work.impl.constraints.e_2.a(tracker, workSpec, dispatcher, worker)
                                // The job from the constraints call is wrapped in a DispatchTask
                                // of kind 15 and attached as a listener on worker.r.
                                worker.r.b(DispatchTask(job, 15), SynchronousExecutor())
                                // Constraints are checked once here. When met, the delegate starts
                                // at once. When not, worker.r gets b_2() rather than a_3(), which
                                // the log message calls a retry.
                                if (tracker.a(workSpec)) {
                                    logger.a(ConstraintTags.TAG, "Constraints met for delegate " + className)
                                    try {
                                        val future = worker.s!!.c()
                                        // The delegate's future is given to a BackInvokedHandler
                                        // of kind 11, which holds both the worker and that future.
                                        future.b(BackInvokedHandler(11, worker, future), worker.b.c)
                                    } catch (e: Throwable) {
                                        val tag = ConstraintTags.TAG
                                        val message = "Delegated worker $className threw exception in startWork."
                                        if ((logger as androidx.work.k_2.a_2).c <= 3) {
                                            Log.d(tag, message, e)
                                        }
                                        // After a failed start, worker.p is read under the lock on
                                        // worker.f. It selects b_2() when set and a_3() otherwise.
                                        synchronized(worker.f) {
                                            if (worker.p) {
                                                logger.a(tag, "Constraints were unmet, Retrying.")
                                                worker.r.j(androidx.work.j_2.a_2.b_2())
                                            } else {
                                                worker.r.j(androidx.work.j_2.a_2.a_3())
                                            }
                                        }
                                    }
                                } else {
                                    logger.a(ConstraintTags.TAG, "Constraints not met for delegate $className. Requesting retry.")
                                    worker.r.j(androidx.work.j_2.a_2.b_2())
                                }
                            }
                        }
                    } else {
                        // This missing-name case logs through logger.b, while a null delegate
                        // above logs through logger.a.
                        logger.b(ConstraintTags.TAG, "No worker to delegate to.")
                        worker.r.j(androidx.work.j_2.a_2.a_3())
                    }
                }
            }
        }
    }
}
