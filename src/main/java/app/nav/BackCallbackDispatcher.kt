/*
 * Forwards a platform back press to target, choosing by kind which of four interfaces to call.
 */
package app.nav

import android.window.OnBackInvokedCallback
import app.functions.ZeroArgFunction
import app.ui.NavigationController

// kind decides how target is treated when back is invoked
class BackCallbackDispatcher(val target: Any, val kind: Int) : OnBackInvokedCallback {
    override fun onBackInvoked() {
        // Kinds other than 0, 1 and 2 run target as a Runnable, and a target of the wrong type
        // throws ClassCastException.
        when (kind) {
            0 -> (target as BackInvokedHandler).handle()
            1 -> (target as ZeroArgFunction).invoke()
            2 -> (target as NavigationController).navigateBack()
            else -> (target as Runnable).run()
        }
    }
}
