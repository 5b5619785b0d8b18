package com.cyvavel.caloriecounter.ui.account

import actions.ResultEvent
import callback.ActionCallback
import callback.ViewCallback
import com.google.firebase.auth.FirebaseUser

/**
 * kind selects the casts. 0 expects a FirebaseAuthListener target and a FirebaseUser argument. Any
 * other value expects a ResultEvent and a ViewCallback.
 */
class CallbackRunnable(
    val kind: Int,
    val target: Any,
    val argument: Any,
) : ActionCallback {
    override fun run() {
        when (kind) {
            0 -> {
                val listener = target as FirebaseAuthListener
                val user = argument as FirebaseUser
                // setUser goes through runOnUi so the adapter is touched on the UI thread.
                listener.view.runOnUi { listener.accountAdapter.setUser(user) }
            }
            else -> {
                val holder = target
                val view = argument
                (holder as ResultEvent<*>)
                    .callbacks
                    .remove(view as ViewCallback)?.run()
                // refresh runs even when no callback was registered for view.
                holder.refresh()
            }
        }
    }
}
