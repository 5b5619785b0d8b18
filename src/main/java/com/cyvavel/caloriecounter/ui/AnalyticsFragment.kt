/*
 * Base for fragments that log an analytics screen_view event on every resume, carrying a timestamp
 * bundle, the subclass's screen name and its runtime class name; a subclass returns null from
 * getAnalyticsScreenName to skip logging.
 */
package com.cyvavel.caloriecounter.ui

import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.cyvavel.caloriecounter.core.analytics.createTimestampBundle
import com.cyvavel.caloriecounter.core.analytics.getAnalytics

abstract class AnalyticsFragment : Fragment() {

    abstract fun getAnalyticsScreenName(): String?

    override fun onResume() {
        super.onResume()
        // Nothing is logged while the fragment is detached, because requireContext below would
        // throw.
        if (context == null || activity == null) {
            return
        }
        val screenName = getAnalyticsScreenName() ?: return
        getAnalytics(requireContext())
            .logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, createTimestampBundle().apply {
                putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
                putString(FirebaseAnalytics.Param.SCREEN_CLASS, this@AnalyticsFragment::class.simpleName!!)
            })
    }
}
