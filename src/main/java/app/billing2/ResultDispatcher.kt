/*
 * Posts a typeface load outcome to the handler's thread. A loaded response goes through a
 * DispatchRunnable with id 0, and any nonzero error reason goes through a CallbackRunnable.
 */
package app.billing2

import android.os.Handler
import typeface.TypefaceLoader

class ResultDispatcher(
    private val callback: TypefaceLoader.CallbackAdapter,
    private val handler: Handler
) {

    // A zero error reason means the typeface was loaded
    fun dispatch(adLoader: TypefaceWorker.HomeAdLoader) {
        val errorReason = adLoader.errorReason
        if (errorReason == 0) {
            this.handler.post(DispatchRunnable(0, this.callback, adLoader.response))
        } else {
            this.handler.post(CallbackRunnable(this.callback, errorReason))
        }
    }
}
