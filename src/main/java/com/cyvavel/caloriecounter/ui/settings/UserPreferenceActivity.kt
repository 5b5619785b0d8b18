/*
 * Hosts the settings screens in one container. It starts with PreferenceGroupFragment and, acting
 * as the PreferenceNavigator, swaps in each sub-screen the menu asks for.
 */
package com.cyvavel.caloriecounter.ui.settings

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceFragmentCompat
import com.cyvavel.caloriecounter.LocalizedActivity
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.ui.settings.PreferenceGroupFragment.PreferenceNavigator
import app.util.AppUtils

/**
 * Activity which holds the [PreferenceGroupFragment].
 *
 */
class UserPreferenceActivity : LocalizedActivity(), PreferenceNavigator {
    override fun showFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.activity_container, fragment)
        // The back stack entry, named after the fragment's class, lets Back return to the previous
        // screen.
        transaction.addToBackStack(fragment.javaClass.simpleName)
        transaction.commit()
    }

    override fun <T : PreferenceFragmentCompat> navigateToPreference(preference: T) {
        showFragment(preference)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_preference)
        AppUtils.initToolbar(this)
        // On recreation the fragment manager restores the shown fragments, so the root is added
        // only on a fresh start. It is not put on the back stack, so Back from it leaves the
        // activity.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.activity_container, PreferenceGroupFragment())
            transaction.commit()
        }
    }
}
