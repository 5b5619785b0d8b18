/*
 * Reports a typeface load failure by passing the stored reason to the adapter's callback, and
 * skips the report when that callback is null.
 */
package app.billing2

import typeface.TypefaceLoader

class CallbackRunnable(
    private val key: TypefaceLoader.CallbackAdapter,
    private val value: Int
) : Runnable {

    override fun run() {
        val callback = key.callback
        if (callback != null) {
            callback.onTypefaceFailed(value)
        }
    }
}
