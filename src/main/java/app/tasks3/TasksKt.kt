/*
 * Suspends until a Play services Task finishes and returns its result. A task that is already
 * complete is read directly: its exception is thrown first, and if it has none but was cancelled,
 * a CancellationException is thrown. Otherwise a completion listener on DirectExecutor resumes the
 * coroutine.
 */
package app.tasks3

import app.signin.CallbackHandlerLibraryParts
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine

public suspend fun <T> Task<T>.await(): T =
    if (isComplete) {
        val e = exception
        if (e == null) {
            if (isCanceled) throw CancellationException("Task $this was cancelled normally.") else result
        } else {
            throw e
        }
    } else {
        suspendCancellableCoroutine { cont ->
            addOnCompleteListener(
                DirectExecutor,
                CallbackHandlerLibraryParts(cont)
            )
        }
    }
