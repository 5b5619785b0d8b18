/*
 * Wraps one untyped target and acts either as a DatabaseProvider, reading the target as an
 * SQLiteDatabase, or as a Facebook login status callback, reading it as a FacebookLoginButton.
 * Only the role that matches the stored target works; the other role's casts throw
 * ClassCastException.
 */
package app.ui.behavior

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.facebook.AccessToken
import com.facebook.LoginStatusCallback
import com.google.firebase.auth.FacebookAuthCredential
import com.cyvavel.caloriecounter.core.persistance.sql.DatabaseProvider
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import com.cyvavel.caloriecounter.ui.account.FacebookLoginButton

@Suppress("UNCHECKED_CAST")
class TaggedHolder(val target: Any?, val kind: Int) :
    DatabaseProvider, LoginStatusCallback {

    /**
     * The context is not stored; the database becomes the target with kind 5.
     */
    constructor(context: Context, db: SQLiteDatabase) : this(db, 5)

    override val database: SQLiteDatabase get() = target as SQLiteDatabase

    /**
     * Wraps the returned token in a Firebase credential and signs in through the button's
     * credentialHandler, which must be non-null.
     */
    override fun onCompleted(accessToken: AccessToken) {
        val button = target as FacebookLoginButton
        button.credentialHandler!!.signIn(FacebookAuthCredential(accessToken.token))
    }

    /**
     * Both errors and failures log a warning and then fall back to the button's default click.
     */
    override fun onError(exception: Exception) {
        Logger.warn(FacebookLoginButton::class.java,
            "Exception occurred trying to perform facebook Express Login, will fallback to regular facebook button login",
            exception)
        FacebookLoginButton.performDefaultClick(target as FacebookLoginButton)
    }

    override fun onFailure() {
        Logger.warnFormatted(FacebookLoginButton::class.java,
            "Couldn't login to facebook using Express Login, will fallback to regular facebook button login")
        FacebookLoginButton.performDefaultClick(target as FacebookLoginButton)
    }
}

