/*
 * Drives Firebase sign-in for the account screen. signIn shows progress and starts a credential
 * sign-in, with this object as the completion listener. A failed attempt brings back the content
 * view. When Firebase reports a signed-in user, the user goes to the account adapter along with a
 * callback that sets the user on the UI thread.
 */
package com.cyvavel.caloriecounter.ui.account

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.cyvavel.caloriecounter.core.utils.logging.Logger

class FirebaseAuthListener(
    val view: AccountLoginView,
    val accountAdapter: FirebaseAccountAdapter,
) : com.google.firebase.auth.FirebaseAuth.AuthStateListener, OnCompleteListener<AuthResult> {
    val auth: FirebaseAuth = FirebaseAuth.getInstance()
    /**
     * Set true at the first signed-in state and never reset here, so only that first change starts
     * a sync.
     */
    var signingIn: Boolean = false

    fun signIn(credential: AuthCredential) {
        view.showProgress()
        auth.signInWithCredential(credential).addOnCompleteListener(this)
    }

    override fun onAuthStateChanged(auth: FirebaseAuth) {
        val user = auth.currentUser
        Logger.debug(FirebaseAuthListener::class.java, "Auth state changed, user: $user")
        if (user != null && !signingIn) {
            signingIn = true
            val callback = CallbackRunnable(0, this, user)
            accountAdapter.adaptSyncAndPersist(user, callback)
        }
    }

    override fun onComplete(task: Task<AuthResult>) {
        // Success is left to onAuthStateChanged; only a failure is handled here.
        if (!task.isSuccessful) {
            Logger.error(FirebaseAuthListener::class.java, "Failed Firebase login task", task.exception!!)
            view.showContent()
        }
    }
}
