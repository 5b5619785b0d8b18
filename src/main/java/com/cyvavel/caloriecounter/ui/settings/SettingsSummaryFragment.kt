package com.cyvavel.caloriecounter.ui.settings

import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.ui.settings.preference.PreferenceSummaryUpdater
import app.dispatch.EnergyFormulas

/**
 * This fragment shows the additional settings as a submenu.
 *
 */
class SettingsSummaryFragment : androidx.preference.b_2() {
    lateinit var summarizer: PreferenceSummaryUpdater

    /**
     * Summaries are rebuilt on every resume, so values changed on other screens appear on return.
     */
    override fun onResume() {
        super.onResume()
        for (i in 0 until b.h.Z.size) {
            val preference = b.h.Q(i)
            summarizer.summarize(preference.v, preference)
        }
    }

    override fun z() {
        y(R.xml.settings_summary_preference_fragment)
        val app = CalorieApplication.getInstance(activity)
        // onResume uses summarizer, so it must be set here first; lateinit throws if it is read
        // earlier.
        summarizer = PreferenceSummaryUpdater(
            app.profileStore!!, app.calculator(),
            EnergyFormulas(), resources
        )
    }
}
