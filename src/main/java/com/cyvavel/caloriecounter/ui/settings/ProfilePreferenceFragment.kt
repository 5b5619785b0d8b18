/*
 * Shows the profile settings screen from an XML resource and routes its events to a
 * PreferenceChangeHandler built in onCreatePreferences. The handler's summarize fills each summary
 * on resume or refresh, validate gates user edits through onPreferenceChange, and refresh updates
 * one preference after SharedPreferences reports a change. The fragment listens to
 * SharedPreferences only between onResume and onPause. It binds its change listeners again after
 * each inflation, because inflating creates new Preference objects. Date preferences open a custom
 * dialog that finds its preference through the target fragment.
 */
package com.cyvavel.caloriecounter.ui.settings

import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.os.Bundle
import android.widget.Toast
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import com.cyvavel.caloriecounter.ui.settings.preference.PreferenceChangeHandler
import com.cyvavel.caloriecounter.ui.settings.preference.PreferenceFormatter
import com.cyvavel.caloriecounter.ui.settings.preference.ProfilePreferenceHandler
import com.cyvavel.caloriecounter.ui.settings.preference.Refreshable
import org.joda.time.DateTime
import account.PremiumStatus
import app.profile.DateSource
import app.util.AppUtils

/**
 * Open so that a subclass can swap the XML screen and the DateSource through
 * getPreferenceXmlResource and getEditor while reusing all the event handling.
 */
open class ProfilePreferenceFragment : PreferenceFragmentCompat(),
    OnSharedPreferenceChangeListener,
    Preference.OnPreferenceChangeListener,
    Refreshable {
    /**
     * Assigned in onCreatePreferences, and onResume, refresh and the listeners all use it, so
     * nothing may touch it before that call.
     */
    lateinit var presenter: PreferenceChangeHandler

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val profileStore: PremiumStatus = CalorieApplication.getInstance(activity).getProfileStore()
        // The handler gets this fragment as its Refreshable, so it can call refresh to rebuild the
        // screen; the formatter reads from whatever getEditor returns.
        presenter = ProfilePreferenceHandler(this, PreferenceFormatter(getEditor(), profileStore, resources), AppUtils(5))
        addPreferencesFromResource(getPreferenceXmlResource())
    }

    open fun getPreferenceXmlResource(): Int {
        return R.xml.preferences_profile
    }

    open fun getEditor(): DateSource {
        return CalorieApplication.getInstance(activity).getProfileRepository()
    }

    override fun refresh() {
        // Drop the current screen before inflating it again
        preferenceScreen = null
        addPreferencesFromResource(getPreferenceXmlResource())
        // The inflation creates new Preference objects, so summaries and listeners must be applied
        // again or the rebuilt screen would show none of them.
        initPreferenceValues()
        bindDatePreferences()
    }

    fun initPreferenceValues() {
        // Only direct children of the screen are visited, and preferences without a key are
        // skipped.
        for (i in 0 until preferenceScreen.preferenceCount) {
            val preference = preferenceScreen.getPreference(i)
            val key = preference.key
            key?.let { presenter.summarize(it, preference) }
        }
    }

    /**
     * Returning false makes the library discard the value, so an invalid entry is neither saved
     * nor reported to onSharedPreferenceChanged.
     */
    override fun onPreferenceChange(preference: Preference, value: Any): Boolean {
        val isValid = presenter.validate(value, preference.key)
        if (!isValid) {
            Toast.makeText(requireContext(), getString(R.string.invalid_preference_value), Toast.LENGTH_SHORT).show()
        }
        return isValid
    }

    override fun onResume() {
        super.onResume()
        initPreferenceValues()
        bindDatePreferences()
        // Registered here and removed in onPause, so changes are handled only while the screen is
        // visible; sharedPreferences must be non-null at both points.
        preferenceScreen.sharedPreferences!!.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        super.onPause()
        preferenceScreen.sharedPreferences!!.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // SharedPreferences reports a null key when all values are cleared, so there is no single
        // preference to refresh then.
        if (key == null) {
            Logger.warnFormatted(ProfilePreferenceFragment::class.java, "Attempting to set preference for null key:$key")
            return
        }
        // A key that is not on this screen is logged and ignored.
        val preference = findPreference<Preference>(key)
        if (preference == null) {
            Logger.warnFormatted(ProfilePreferenceFragment::class.java, "Attempting to set preference for unknown key:$key")
            return
        }
        presenter.refresh(key, preference)
    }

    override fun onDisplayPreferenceDialog(preference: Preference) {
        if (preference is DatePreference) {
            val key = preference.key
            val weightPickerFragment = DatePreferenceDialogFragment()
            val bundle = Bundle(1)
            bundle.putString("key", key)
            // The dialog reads the key argument and looks up the preference through its target
            // fragment.
            weightPickerFragment.arguments = bundle
            @Suppress("DEPRECATION")
            weightPickerFragment.setTargetFragment(this, 0)
            weightPickerFragment.show(parentFragmentManager, DatePreferenceDialogFragment::class.simpleName)
        } else {
            super.onDisplayPreferenceDialog(preference)
        }
    }

    fun bindDatePreferences() {
        findPreference<Preference>("pref_profile_current_weight")?.onPreferenceChangeListener = this
        findPreference<Preference>("pref_profile_desired_weight")?.onPreferenceChangeListener = this
        findPreference<Preference>("pref_profile_height")?.onPreferenceChangeListener = this
        val birthDate = findPreference<Preference>("pref_profile_birth_date") as DatePreference?
        birthDate?.onPreferenceChangeListener = this
        // Birth dates are limited to between 90 and 10 years ago
        val now = DateTime()
        val yesterdayAsLong = now.minusYears(90).millis
        val tomorrowAsLong = now.minusYears(10).millis
        // The birth date preference must exist on the screen because it is dereferenced with !!.
        // For example, a date 95 years back falls below minDate and cannot be picked.
        birthDate!!.minDate = yesterdayAsLong
        birthDate.maxDate = tomorrowAsLong
    }
}
