/*
 * Reacts to the reminders switch by re-applying every reminder type through the fragment; the new
 * value is cast to Boolean, which throws for anything else.
 */
package com.cyvavel.caloriecounter.ui.settings

import com.cyvavel.caloriecounter.ui.messaging.AppUsageReminderWorker.ReminderType
import kotlin.jvm.internal.Lambda

internal class RemindersPreferenceFragmentOnCreatePreferences1(private val fragment: RemindersPreferenceFragment) :
    Lambda<Unit>(1), Function1<Any?, Unit> {
    override fun invoke(enabled: Any?) {
        val isEnabled = enabled as Boolean
        // Each type except APP_USAGE uses the time stored in its TimePreference, or 12:00 if none
        // is stored, and follows the switch. The !! throws when that preference is not on the
        // screen.
        ReminderType.values()
            .filter { t: ReminderType -> t != ReminderType.APP_USAGE }
            .forEach { type: ReminderType ->
                fragment.applyReminder(
                    type,
                    TimePreference.Time.TimeParser.parse(
                        fragment.preferenceScreen.findPreference<TimePreference>(
                            fragment.requireContext()
                                .getString(type.preferenceKeyRes)
                        )!!.getPersistedString("12:00")!!
                    ).toLocalTime(), isEnabled
                )
            }
        // APP_USAGE runs the other way: it is on, at its default time, when the switch is off.
        fragment.applyReminder(ReminderType.APP_USAGE, ReminderType.APP_USAGE.getDefaultTime(), !isEnabled)
    }
}
