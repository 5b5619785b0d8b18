/*
 * Shows the additional settings list and refreshes each entry's summary from the profile and data
 * stores whenever the screen resumes.
 */
package com.cyvavel.caloriecounter.ui.settings

import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.ui.settings.preference.PreferenceSummaryUpdater
import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat

/**
 * This fragment shows the additional settings as a submenu.
 *
 */
class SettingsSummaryFragment : PreferenceFragmentCompat() {
    lateinit var summarizer: PreferenceSummaryUpdater

    override fun onResume() {
        super.onResume()
        // Only direct children of the screen are visited; refreshing in onResume makes changes
        // made in a sub-screen visible on return.
        for (i in 0 until preferenceScreen.preferenceCount) {
            val preference = preferenceScreen.getPreference(i)
            summarizer.summarize(preference.key, preference)
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.settings_summary_preference_fragment)
        val app = CalorieApplication.getInstance(activity)
        // Built in onCreatePreferences, which runs before onResume, so the summary loop finds it
        // set.
        summarizer = PreferenceSummaryUpdater(
            app.getProfileStore(), app.getDataStore(),
            resources
        )
    }
}
