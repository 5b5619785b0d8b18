package com.cyvavel.caloriecounter.ui.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.LocalizedActivity
import com.cyvavel.caloriecounter.R
import app.util.AppUtils

/**
 * The activity displays information about the account profile and provide a entry
 * point to authorize the user. The activity acts as a holder for the fragments
 * [AccountDisplayFragment] and [AccountLoginFragment].
 */
class AccountActivity : LocalizedActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setContentView(R.layout.activity_account)
        AppUtils.initToolbar(this)

        val prefs = CalorieApplication.getInstance(this).getUserPreferences().getProfile()

        // Exactly one fragment goes into fragmentBox: the profile display when logged in,
        // otherwise the login screen.
        if (prefs.isLoggedIn) {
            val transaction = this.supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fragmentBox, AccountDisplayFragment())
            transaction.commit()
        } else {
            val transaction = this.supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fragmentBox, AccountLoginFragment())
            transaction.commit()
        }

    }

    /**
     * Provide an entry point to the activity. So it's possible to start this activity safely
     * by using the method [AccountActivity.AccountActivityLauncher.start].
     */
    object AccountActivityLauncher {

        /**
         * FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing AccountActivity in the
         * task rather than stacking a second copy.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, AccountActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }
    }

    companion object {

        const val DEFAULT_INDEX = 0

    }

}
