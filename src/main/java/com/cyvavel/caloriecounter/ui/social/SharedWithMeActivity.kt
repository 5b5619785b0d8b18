/*
 * Hosts the shared-with-me screen: it sets the layout, logs a notification-caused app open from
 * the launching intent, sets up the toolbar and places a SharedWithMeFoodFragment in its
 * container.
 */
package com.cyvavel.caloriecounter.ui.social

import android.os.Bundle
import app.util.AppUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.cyvavel.caloriecounter.LocalizedActivity
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.analytics.logAppOpenBecauseOfNotification

class SharedWithMeActivity : LocalizedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shared_with_me)

        logAppOpenBecauseOfNotification(FirebaseAnalytics.getInstance(this), intent)

        AppUtils.initToolbar(this)

        // A saved state means the fragment manager restores the existing fragment, so adding again
        // would stack a second copy.
        if (savedInstanceState == null) {
            val sharedWithMeFoodFragment = SharedWithMeFoodFragment()
            supportFragmentManager.beginTransaction().apply {
                add(R.id.shared_food_fragment, sharedWithMeFoodFragment)
            }.commit()
        }
    }

}
