package util.either

import org.joda.time.DateTime

/** The diary date the user has selected, shared by every screen; today until one is picked. */
class DateSelectionTracker {
    companion object {
        @JvmStatic
        var selectedDate: DateTime = DateTime.now()

        @JvmStatic
        fun currentDate(): DateTime = selectedDate
    }
}
