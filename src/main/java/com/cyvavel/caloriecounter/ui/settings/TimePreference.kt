/*
 * Stores a 24-hour time of day as a string in the preference. Time holds a validated hour and
 * minute, and TimeParser rebuilds it from the stored "hour:minute" text.
 */
package com.cyvavel.caloriecounter.ui.settings

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.DialogPreference
import org.joda.time.LocalTime

class TimePreference : DialogPreference {
    data class Time(val hour: Int, val minute: Int) {
        /**
         * Rejects hours outside 0-23 and minutes outside 0-59, so every Time is a valid clock
         * time; "24:00" throws here.
         */
        init {
            if (hour < 0 || hour > 23 || minute < 0 || minute > 59) throw IllegalArgumentException(
                "Invalid 24 hour format: $hour:$minute"
            )
        }

        fun toLocalTime(): LocalTime {
            return LocalTime.parse("$hour:$minute:00")
        }

        object TimeParser {
            fun parse(s: String): Time {
                // Example: "08:30" splits into "08" and "30" and gives Time(8, 30). A string
                // without exactly one colon throws, and non-numeric parts throw
                // NumberFormatException from toInt.
                val hourMin = s.split(':')
                if (hourMin.size != 2) throw IllegalArgumentException("Can't parse string $s into Time")
                val hour = hourMin[0].toInt()
                val min = hourMin[1].toInt()
                return Time(hour, min)
            }
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context, attrs, defStyleAttr, defStyleRes
    )

    override fun onSetInitialValue(defaultValue: Any?) {
        // A null default writes nothing, so an existing value is kept.
        if (defaultValue != null) {
            persistString(defaultValue as String?)
        }
    }

    /** Public, so the time dialog and the reminder screen can read and store the time. */
    public override fun persistString(value: String?): Boolean = super.persistString(value)

    public override fun getPersistedString(defaultReturnValue: String?): String? = super.getPersistedString(defaultReturnValue)

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any {
        // The !! throws when the default attribute can't be read as a string.
        return a.getString(index)!!
    }
}
