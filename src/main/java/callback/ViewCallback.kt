package callback

import com.cyvavel.caloriecounter.ui.account.CallbackRunnable

/**
 * A step on a view (an animation, a visibility change) that runs [CallbackRunnable] once it is done.
 */
interface ViewCallback {
    fun startAnimation(onFinish: CallbackRunnable)
}
