// Stand-in for the unserved Firebase Auth library (com.google.firebase:firebase-auth is not in the
// served repositories). It keeps only the members this project calls; nothing leaves this device.
package com.google.firebase.auth

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The sign-in state of this process. No Firebase server checks a credential: signing in makes a
 * local user from it ([FirebaseUser.fromCredential]); [currentUser] is null until then and again
 * after [signOut].
 */
class FirebaseAuth private constructor() {

    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    private val listeners = CopyOnWriteArrayList<AuthStateListener>()

    /**
     * Like the real one, the listener hears the current state once after it is added, and then
     * every change, on the main thread.
     */
    fun addAuthStateListener(listener: AuthStateListener) {
        listeners.add(listener)
        mainThread.post { listener.onAuthStateChanged(this) }
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners.remove(listener)
    }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val user = FirebaseUser.fromCredential(credential)
        currentUser = user
        notifyListeners()
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
        notifyListeners()
    }

    private fun notifyListeners() {
        for (listener in listeners) {
            mainThread.post { listener.onAuthStateChanged(this) }
        }
    }

    companion object {
        private val instance = FirebaseAuth()
        private val mainThread = Handler(Looper.getMainLooper())

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
