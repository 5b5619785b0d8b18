/*
 * Dialog for a TimePreference. onBindDialogView loads the stored HH:mm value into a 24-hour
 * TimePicker, falling back to 12:00. A positive close sends the picked hour and minute to the
 * change listener, then saves them in the same zero-padded form that the parser reads back.
 */
package com.cyvavel.caloriecounter.ui.settings

import android.content.Context
import android.view.View
import android.widget.TimePicker
import androidx.preference.PreferenceDialogFragmentCompat

class TimePreferenceDialogFragment : PreferenceDialogFragmentCompat() {
    lateinit var timePicker: TimePicker

    override fun onCreateDialogView(context: Context): View {
        timePicker = TimePicker(context)
        timePicker.setIs24HourView(true)
        return timePicker
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val hour = timePicker.hour
            val minute = timePicker.minute
            val timePreference = preference as TimePreference
            val timePair = TimePreference.Time(hour, minute)
            // The listener runs before the value is saved, so it sees the new Time while the
            // stored string still holds the old one.
            timePreference.callChangeListener(timePair)
            timePreference.persistString(String.format("%02d:%02d", hour, minute))
        }
    }

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        val defaultTime = "12:00"
        val timePreference = preference as TimePreference
        val timePair = TimePreference.Time.TimeParser.parse(timePreference.getPersistedString(defaultTime)!!)
        timePicker.hour = timePair.hour
        timePicker.minute = timePair.minute
    }
}
