/*
 * Shows a styled DatePicker for a DatePreference. On bind it loads the stored date, or 1990-01-01,
 * into the picker and applies the preference's bounds. On a positive close it reports the picked
 * date to the change listener and stores it as a "yyyy.MM.dd" string. datePicker is created in
 * onCreateDialogView and must exist before onBindDialogView and onDialogClosed use it.
 */
package com.cyvavel.caloriecounter.ui.settings

import com.cyvavel.caloriecounter.R
import android.content.Context
import android.view.View
import android.widget.DatePicker
import androidx.preference.PreferenceDialogFragmentCompat
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

/**
 * Dialog with a date picker for a [DatePreference].
 *
 */
class DatePreferenceDialogFragment : PreferenceDialogFragmentCompat() {
    lateinit var datePicker: DatePicker

    override fun onCreateDialogView(context: Context): View {
        // the same style resource is passed as default attribute and default style
        datePicker = DatePicker(context, null, R.style.DatePickerStyle, R.style.DatePickerStyle)
        return datePicker
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val day = datePicker.dayOfMonth
            val month = datePicker.month
            val year = datePicker.year
            // Only year, month and day are set, so the Date keeps the current time of day; the
            // stored string drops it anyway. The picker and Calendar both count months from 0.
            val cld: Calendar = Calendar.getInstance()
            cld[year, month] = day

            val date = cld.time
            val datePreference = datePreference
            // The listener's return value is not checked, so the string below is persisted
            // whatever the listener returns.
            datePreference.callChangeListener(date)

            // convert to string
            val dateString = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(date)
            datePreference.persistString(dateString)
        }
    }

    val datePreference: DatePreference
        get() {
            val preference = getPreference()
            // Throws when the fragment was opened for any other preference type.
            if (preference !is DatePreference) {
                throw ProgrammerMistakeException(
                    DatePreferenceDialogFragment::class.simpleName + " with key " + getPreference().key
                            + " should be bound to " + DatePreference::class.simpleName
                )
            }
            return preference
        }

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)
        val preference = datePreference

        // load date and display it
        var calendar: Calendar = GregorianCalendar(1990, 0, 1)
        try {
            val preferences = preference.sharedPreferences!!

            val storedDate = DatePreference.StoredDateReader
                .loadDate(preferences, preference.key)
            calendar = storedDate.toCalendar(Locale.getDefault())!!
        } catch (ignored: ParseException) {
        }
        datePicker.init(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH], null)

        // set min max date
        val minDate = preference.minDate
        // Bounds are set only when both are non-zero; a single bound on its own is ignored.
        if (minDate != 0L && preference.maxDate != 0L) {
            datePicker.setMinDate(minDate)
            datePicker.setMaxDate(preference.maxDate)
        }
    }
}
