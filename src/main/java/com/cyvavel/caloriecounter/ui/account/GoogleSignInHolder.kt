/*
 * Builds a Google sign-in client that asks for the user's email and for an ID token issued for the
 * OAuth client id held in the app's string resources.
 */
package com.cyvavel.caloriecounter.ui.account

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.cyvavel.caloriecounter.R

class GoogleSignInHolder(context: FragmentActivity) {
    val signInClient: GoogleSignInClient

    init {
        // Starting from DEFAULT_SIGN_IN keeps the basic sign-in scope and adds email and ID token
        // on top of it.
        val googleOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestIdToken(context.getString(R.string.OAuth_client_id))
            .build()
        // The Context overload binds the client to the main looper.
        signInClient = GoogleSignIn.getClient(context as Context, googleOptions)
    }
}
