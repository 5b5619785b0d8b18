/*
 * Hosts the billing screen: onCreate sets the layout and toolbar and adds a BillingFragment to the
 * container, and activity results are passed on to every attached fragment. ActivityLauncher.start
 * opens it from any Context.
 */
package com.cyvavel.caloriecounter.ui.billing

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.cyvavel.caloriecounter.LocalizedActivity
import com.cyvavel.caloriecounter.R

import app.util.AppUtils

class BillingActivity : LocalizedActivity() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forwards to each fragment the manager holds, so BillingFragment.onActivityResult
        // receives these results too.
        supportFragmentManager.fragments.forEach { fragment: Fragment ->
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing)
        AppUtils.initToolbar(this)
        // A recreated activity keeps its restored fragment.
        if (savedInstanceState == null) with(supportFragmentManager.beginTransaction()) {
            replace(R.id.billingContainer, BillingFragment())
            commit()
        }
    }

    object ActivityLauncher {

        /**
         * Starts the activity with an explicit intent and no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, BillingActivity::class.java))
        }
    }

}
