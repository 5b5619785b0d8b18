/*
 * Collects AutoCloseable objects, either tagged by a string key or untagged, and closes them
 * together on dispose. After dispose, a closeable passed to addCloseable or replaceCloseable is
 * closed at once instead of stored. The two collections are guarded by lock, while close calls run
 * outside it. The constructors that take a CoroutineScope register it under a fixed tag, so
 * dispose cancels that scope's Job.
 */
package app.viewmodel.closeable

import kotlinx.coroutines.CoroutineScope

internal class CloseableRegistry {
    private val taggedCloseables: MutableMap<String, AutoCloseable> = mutableMapOf()
    private val closeables: MutableSet<AutoCloseable> = mutableSetOf()

    @Volatile
    private var disposed = false
    private val lock = Any()

    constructor()

    constructor(vararg closeables: AutoCloseable) {
        this.closeables.addAll(closeables)
    }

    constructor(viewModelScope: CoroutineScope) {
        replaceCloseable(
            "androidx.lifecycle.viewmodel.internal.ViewModelCoroutineScope.JOB_KEY",
            CloseableCoroutineScope(viewModelScope.coroutineContext)
        )
    }

    constructor(viewModelScope: CoroutineScope, vararg closeables: AutoCloseable) {
        replaceCloseable(
            "androidx.lifecycle.viewmodel.internal.ViewModelCoroutineScope.JOB_KEY",
            CloseableCoroutineScope(viewModelScope.coroutineContext)
        )
        this.closeables.addAll(closeables)
    }

    fun addCloseable(closeable: AutoCloseable) {
        if (disposed) {
            closeQuietly(closeable)
            return
        }
        synchronized(lock) {
            closeables.add(closeable)
        }
    }

    fun replaceCloseable(key: String, closeable: AutoCloseable) {
        if (disposed) {
            closeQuietly(closeable)
            return
        }
        var oldCloseable: AutoCloseable?
        synchronized(lock) {
            // put returns the closeable held under the key before, or null, so replacing a tag
            // closes the old value once the lock is released.
            oldCloseable = taggedCloseables.put(key, closeable)
        }
        closeQuietly(oldCloseable)
    }

    fun dispose() {
        if (disposed) return
        val toClose: List<AutoCloseable>
        synchronized(lock) {
            disposed = true
            // Tagged closeables are closed before untagged ones, and the copy lets close run
            // outside the lock.
            toClose = taggedCloseables.values.toList() + closeables.toList()
            taggedCloseables.clear()
            closeables.clear()
        }
        for (closeable in toClose) {
            closeQuietly(closeable)
        }
    }

    companion object {
        /**
         * A null argument does nothing, and any exception from close is rethrown wrapped in a
         * RuntimeException.
         */
        private fun closeQuietly(closeable: AutoCloseable?) {
            try {
                closeable?.close()
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }
    }
}
