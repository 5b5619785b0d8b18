/*
 * Shows the first-load preference screen as a profile preference fragment whose editor is built
 * from the application's profile store and weight repository. Once the view exists, it reveals the
 * quick-start preference if the stored profile tempo is 4.
 */
package app.firstload

import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.persistance.pref.user.PreferencesProfileStorage
import com.cyvavel.caloriecounter.ui.settings.ProfilePreferenceFragment
import app.profile.DateSource
import util.PreferenceUtils

/**
 * A [ProfilePreferenceFragment] with the first load preference screen.
 */
class FirstLoadSettingsFragment : ProfilePreferenceFragment() {
    override fun getPreferenceXmlResource(): Int {
        return R.xml.first_load_preference
    }

    override fun getEditor(): DateSource {
        val app = CalorieApplication.getInstance(activity)
        return TempoStepResolver(app.getProfileStore(), app.getWeightRepository())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val app = CalorieApplication.getInstance(activity)
        // The cast assumes the profile store is a PreferencesProfileStorage, and any other type
        // throws ClassCastException.
        val userProfile = (app.getProfileStore() as PreferencesProfileStorage).profileData

        if (userProfile.tempo == 4) {
            val buttonKey = resources.getString(R.string.key_pref_quick_start)
            val button: Preference? = findPreference(buttonKey)
            // The !! throws if the preference XML has no preference under that key.
            PreferenceUtils.showPreference(button!!)
        }
    }
}
