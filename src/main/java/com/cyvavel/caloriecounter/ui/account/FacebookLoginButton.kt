package com.cyvavel.caloriecounter.ui.account

import android.content.Context
import android.util.AttributeSet
import app.ui.behavior.TaggedHolder
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.facebook.login.widget.LoginButton
import com.google.firebase.auth.FacebookAuthCredential

/**
 * Represents a [LoginButton] with additional logic to implement the
 * FirebaseAuth authentication of the credentials.
 */
class FacebookLoginButton(
        context: Context,
        attrs: AttributeSet?) : LoginButton(context, attrs, 0) {

    /**
     * Supply the listener that should start the login flow if needed.
     * Early access token will shortcut to FirebaseAuth.
     */
    var loginHandler: ((Function0<Unit>) -> Unit)? = null
    /**
     * The property is used to perform first steps of the login flow. When the [AccessToken]
     * provides an access to the given user data, the flow starts with the Firebase authentication
     * of the login credentials.
     */
    var credentialHandler: FirebaseAuthListener? = null

    /**
     * The plain LoginButton click never runs from here. Without a loginHandler nothing happens,
     * yet the click is still reported as handled.
     */
    override fun performClick(): Boolean {
        loginHandler?.invoke {
            val bundle = AccessToken.getCurrentAccessToken()
            // A missing or expired token goes through LoginManager's login-status check. A valid
            // one goes straight to Firebase sign-in, which requires credentialHandler to be set.
            if (bundle == null || bundle.isExpired) {
                LoginManager.getInstance()
                        .retrieveLoginStatus(this.context, TaggedHolder(this, 6))
            } else {
                credentialHandler!!.signIn(FacebookAuthCredential(bundle.token))
            }
        }
        return true
    }

    private fun superPerformClick() = super.performClick()

    companion object {
        const val DEFAULT_FLAGS = 0

        /**
         * Runs the plain [LoginButton] click of the [button].
         */
        @JvmStatic
        fun performDefaultClick(button: FacebookLoginButton) {
            // Bypasses the override above, so neither the login prerequisites nor the token check
            // run.
            button.superPerformClick()
        }
    }
}
