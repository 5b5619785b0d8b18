/*
 * Routes Facebook login callbacks for a target that must be a FacebookLoginButton. Cancel and
 * error log the failure and tell the view of the button's credential handler that login failed.
 * Success wraps the access token in a Firebase Facebook credential and signs in through that same
 * handler. openSharedFood instead treats the target as a SharedWithMeFoodFragment and opens a food
 * display, passing the shared item's id, owner details and timestamp as extras. Each method casts
 * target, so calling one with the other kind of target throws ClassCastException.
 */
package app.signin

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.google.firebase.auth.FacebookAuthCredential
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import sharing.FoodItem
import com.cyvavel.caloriecounter.ui.account.FacebookLoginButton
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodDisplayActivity
import com.cyvavel.caloriecounter.ui.social.SharedWithMeFoodFragment
import android.os.Bundle

class CallbackHandler(val target: Any): FacebookCallback<LoginResult> {
    fun openSharedFood(sharedFood: FoodItem) {
        // The !! throws if the fragment currently has no context.
        val context = (target as SharedWithMeFoodFragment).context!!
        val args = Bundle()
        args.putString("id", sharedFood.id)
        args.putString("u_id", sharedFood.owner.id)
        args.putString("photoUrl", sharedFood.owner.photoUrl)
        args.putString("u_name", sharedFood.owner.name)
        args.putLong("cts", sharedFood.timestamp)
        FoodDisplayActivity.Router.start(context, sharedFood.food, 2, args)
    }

    override fun onCancel() {
        Logger.warn(FacebookLoginButton::class, "Couldn't login to facebook because login was canceled")
        // credentialHandler must be set before any callback arrives, or this throws. Cancel and error
        // both report a failed login.
        val signInFailure = (target as FacebookLoginButton).credentialHandler!!
        signInFailure.view.onLoginFailed()
    }

    override fun onError(error: FacebookException) {
        Logger.error(FacebookLoginButton::class.java, "Couldn't login to facebook because an error occurred", error)
        val signInFailure = (target as FacebookLoginButton).credentialHandler!!
        signInFailure.view.onLoginFailed()
    }

    override fun onSuccess(result: LoginResult) {
        val signInFailure = (target as FacebookLoginButton).credentialHandler!!
        signInFailure.signIn(FacebookAuthCredential(result.accessToken.token))
    }
}
