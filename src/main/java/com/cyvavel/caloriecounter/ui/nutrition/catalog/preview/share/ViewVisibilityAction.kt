/*
 * A view callback that hides its view without animation and then runs the given callback at once.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.share

import callback.ViewCallback
import android.view.View
import com.cyvavel.caloriecounter.ui.account.CallbackRunnable

class ViewVisibilityAction(val view: View) : ViewCallback {
    /**
     * Always INVISIBLE, so the view keeps its layout space.
     */
    val visibility = View.INVISIBLE

    override fun startAnimation(callback: CallbackRunnable) {
        view.visibility = visibility
        callback.run()
    }
}
