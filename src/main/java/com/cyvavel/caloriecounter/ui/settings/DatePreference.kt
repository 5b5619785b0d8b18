/*
 * Stores a date as a "yyyy.MM.dd" string in the preference's persisted value and reads it back as
 * a Joda DateTime. The dialog fragment writes the picked date through the public persistString.
 * StoredDateReader turns the stored string back into a DateTime, and uses 1990-01-01 when the
 * string is absent or unparsable. minDate and maxDate are plain bounds that the dialog reads when
 * it binds.
 */
package com.cyvavel.caloriecounter.ui.settings

import android.content.Context
import android.content.SharedPreferences
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.DialogPreference
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import org.joda.time.DateTime

class DatePreference : DialogPreference {
    /**
     * Epoch milliseconds for the picker's bounds, where 0 means unset; the dialog applies them
     * only when both are non-zero.
     */
    var maxDate: Long = 0
    var minDate: Long = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context, attrs, defStyleAttr, defStyleRes
    )

    override fun onSetInitialValue(defaultValue: Any?) {
        // A null default writes nothing, so any stored value is kept.
        if (defaultValue != null) {
            persistString(defaultValue as String?)
        }
    }

    /** Public, so the date dialog can store the picked date. */
    public override fun persistString(value: String?): Boolean = super.persistString(value)

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any {
        return a.getString(index)!!
    }

    /**
     * Reads a date stored as "yyyy.MM.dd", falling back to 1 January 1990.
     */
    object StoredDateReader {
        fun loadDate(preferences: SharedPreferences, key: String?): DateTime {
            val todo =
                SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(GregorianCalendar(1990, 0, 1).time)

            // A missing key yields the formatted 1990-01-01 string, which parses back to the same
            // date.
            val dateString = preferences.getString(key, todo)
            val date: Date = try {
                SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).parse(dateString)!!
            } catch (e: ParseException) {
                GregorianCalendar(1990, 0, 1).time
            }

            return DateTime(date)
        }
    }
}
