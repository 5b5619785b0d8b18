package com.cyvavel.caloriecounter.ui.settings

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.cyvavel.caloriecounter.LocalizedActivity
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.ui.settings.PreferenceGroupFragment.PreferenceNavigator
import app.util.AppUtils

/**
 * Activity which holds the [PreferenceGroupFragment].
 *
 */
class UserPreferenceActivity : LocalizedActivity(), PreferenceNavigator {
    /**
     * PreferenceGroupFragment routes both navigator calls through here, so every sub-screen goes
     * into activity_container.
     */
    override fun showFragment(fragment: Fragment) {
        val transaction = androidx.fragment.app.a_2(supportFragmentManager)
        transaction.e(fragment, R.id.activity_container)
        // The entry is named after the fragment class, such as "LanguagePreferenceFragment".
        transaction.c(fragment.javaClass.simpleName)
        transaction.g(false)
    }

    override fun <T : androidx.preference.b_2> navigateToPreference(preference: T) {
        showFragment(preference)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_preference)
        AppUtils.initToolbar(this)
        // The root screen uses the same container but skips the class-name step that showFragment
        // adds.
        val transaction = androidx.fragment.app.a_2(supportFragmentManager)
        transaction.e(PreferenceGroupFragment(), R.id.activity_container)
        transaction.g(false)
    }
}
