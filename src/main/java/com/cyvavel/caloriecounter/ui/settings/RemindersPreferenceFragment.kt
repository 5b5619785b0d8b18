/*
 * Shows the reminder settings, schedules a meal reminder whenever its time changes, and asks for
 * the notification permission. onCreatePreferences inflates the screen, wires the permission
 * switch to request POST_NOTIFICATIONS when it is turned on, and binds the breakfast, lunch,
 * dinner and snack time preferences. Each time preference opens TimePreferenceDialogFragment. The
 * chosen Time reaches the listener set in bindReminderPreference and then applyReminder, which
 * hands scheduling or cancelling to AppUsageReminderWorker. onResume asks for the permission at
 * most once per fragment instance, tracked by notificationPermissionRequested.
 */
package com.cyvavel.caloriecounter.ui.settings

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.ui.messaging.AppUsageReminderWorker
import com.cyvavel.caloriecounter.ui.messaging.AppUsageReminderWorker.ReminderType
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import org.joda.time.LocalTime

class RemindersPreferenceFragment : PreferenceFragmentCompat() {
    /**
     * Set once a request has been made from onResume, so later resumes of the same instance do not
     * ask again.
     */
    var notificationPermissionRequested = false
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_reminder)
        // Ask for the notification permission when reminders get switched on
        val onReminderSwitchChange = { _: Preference, newValue: Any ->
            if (newValue == true) {
                // Only a switch to true requests the permission; switching off skips the request.
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    194839,
                )
            }
            // Meal reminders follow the switch; the app-usage reminder takes the opposite state.
            RemindersPreferenceFragmentOnCreatePreferences1(this).invoke(newValue)
            true
        }
        // The preference with this key must be a SwitchPreferenceCompat, and the !! cast makes a
        // missing or differently typed preference fail when the screen is created.
        val notificationPermissionSwitch = preferenceScreen.findPreference<Preference>(
            requireContext().getString(R.string.pref_reminder_notification_permission)
        )
        (notificationPermissionSwitch!! as SwitchPreferenceCompat).onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener(onReminderSwitchChange)
        bindReminderPreference(ReminderType.BREAKFAST)
        bindReminderPreference(ReminderType.LUNCH)
        bindReminderPreference(ReminderType.DINNER)
        bindReminderPreference(ReminderType.SNACK)
    }

    fun bindReminderPreference(type: ReminderType) {
        // Each ReminderType names the string resource that holds its preference key.
        val prefKey = requireContext().getString(type.preferenceKeyRes)
        val timePreference = preferenceScreen.findPreference<Preference>(prefKey) as TimePreference?
        val defaultTime = "12:00"
        // An unset preference falls back to 12:00, and the summary is zero-padded, so hour 7 and
        // minute 5 show as 07:05.
        val storedTime = TimePreference.Time.TimeParser.parse(timePreference!!.getPersistedString(defaultTime)!!)
        timePreference.setSummary(String.format("%02d:%02d", storedTime.hour, storedTime.minute))
        // Every chosen time schedules the reminder with isEnabled set to true, and returning true
        // accepts the value.
        timePreference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            val time = newValue as TimePreference.Time
            applyReminder(type, LocalTime(time.hour, time.minute), true)
            true
        }
    }

    override fun onResume() {
        super.onResume()
        // Request the notification permission if it is not granted yet
        if (!notificationPermissionRequested) {
            val activity = requireActivity()
            var requested = false
            // The request runs only on API 33 or later when the permission is not yet granted. For
            // example, on API 31 the first check is true, so the negation skips the request.
            if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.POST_NOTIFICATIONS,
                ) == PackageManager.PERMISSION_GRANTED) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    194839,
                )
                requested = true
            }
            if (requested) {
                notificationPermissionRequested = true
            }
        }
    }

    fun applyReminder(type: ReminderType, time: LocalTime, isEnabled: Boolean) {
        when (isEnabled) {
            // true schedules the reminder at the given time, and false cancels the reminder of
            // that type.
            true -> AppUsageReminderWorker.Companion.scheduleReminder(requireContext(), time, type)
            false -> AppUsageReminderWorker.Companion.cancelReminder(requireContext(), type)
        }
    }

    override fun onDisplayPreferenceDialog(preference: Preference) {
        if (preference is TimePreference) {
            // TimePreference dialogs use the custom fragment, and the key argument together with
            // the target fragment lets it find the preference.
            val key = preference.key
            val timePreferenceDialogFragment = TimePreferenceDialogFragment()
            val bundle = Bundle(1)
            bundle.putString("key", key)
            timePreferenceDialogFragment.arguments = bundle
            @Suppress("DEPRECATION")
            timePreferenceDialogFragment.setTargetFragment(this, 0)
            timePreferenceDialogFragment.show(parentFragmentManager, TimePreferenceDialogFragment::class.simpleName)
        } else {
            super.onDisplayPreferenceDialog(preference)
        }
    }

}
