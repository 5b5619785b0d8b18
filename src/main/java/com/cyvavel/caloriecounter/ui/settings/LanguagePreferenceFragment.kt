/*
 * Lets the user pick the app language from a list and applies it. While resumed, the fragment
 * re-applies the stored language and listens for preference changes. A change to the language key
 * parses the new code and saves and applies it, then relaunches the settings activity and ends the
 * process. applyLanguage also sets the list's summary to the language name.
 */
package com.cyvavel.caloriecounter.ui.settings

import androidx.core.app.TaskStackBuilder
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.cyvavel.caloriecounter.core.utils.language.Language
import com.cyvavel.caloriecounter.core.utils.language.LanguageSelector
import locale.LocaleContextWrapper

class LanguagePreferenceFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {
    lateinit var preference: ListPreference
    lateinit var preferenceLanguageKey: String

    /**
     * Pairs with the registration in onResume, so no changes are handled while the screen is not
     * in front.
     */
    override fun onPause() {
        super.onPause()
        preferenceScreen.sharedPreferences!!
            .unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()

        val context = requireContext()
        applyLanguage(LanguageSelector.loadLanguage(context))
        preferenceScreen.sharedPreferences!!
            .registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // Every other key in these shared preferences is ignored.
        if (key != preferenceLanguageKey) {
            return
        }
        val defaultValue = requireContext().getString(R.string.default_language)
        // When no value is stored, the code parsed from the default_language resource is used, so
        // the parse below sees a known code.
        val string: String = sharedPreferences.getString(key, Language.LanguageParser.parse(defaultValue).code())!!

        val language = Language.LanguageParser.parse(string)
        applyLanguage(language)

        // restart the settings screen and the process so the new language takes effect
        val parentActivity = activity
        val application = CalorieApplication.instance
        val intent = Intent(parentActivity, UserPreferenceActivity::class.java)
        TaskStackBuilder.create(parentActivity!!).apply {
            addNextIntent(intent)
            startActivities()
        }
        System.exit(0)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.language_preference)
        // onCreatePreferences runs before onResume, so preference is set before applyLanguage
        // needs it; the cast throws if the key is missing or is not a list preference.
        preference = findPreference<Preference>(getString(R.string.language_key)) as ListPreference
        preferenceLanguageKey = getString(R.string.language_key)
    }

    fun applyLanguage(language: Language) {
        val context = requireContext()

        LanguageSelector.saveLanguage(context, language)

        LocaleContextWrapper.wrap(
            context, language
        )
        // Only BG, EN and MK have a display name; any other language throws.
        preference.setSummary(
            when (language) {
                Language.BG -> context.getString(R.string.bulgarian)
                Language.EN -> context.getString(R.string.english)
                Language.MK -> context.getString(R.string.macedonian)
                else -> throw ProgrammerMistakeException("Unknown language: $language")
            }
        )
    }
}
