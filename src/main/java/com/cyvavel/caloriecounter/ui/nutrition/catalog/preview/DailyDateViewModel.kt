/*
 * Keeps the selected date and consumption type as LiveData, starting the date at
 * DateSelectionTracker.currentDate() with the present time of day.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionType
import com.cyvavel.caloriecounter.core.utils.dateToZonedDateTime
import util.either.DateSelectionTracker
import java.time.ZonedDateTime
import java.util.Date

class DailyDateViewModel(
    val dateTracker: DateSelectionTracker
) : ViewModel() {

    val date = MutableLiveData<Date>()
    val consumptionType = MutableLiveData<ConsumptionType>()

    init {
        date.value = DateSelectionTracker.currentDate().toDate().withCurrentTime()
    }

    companion object {
        /**
         * Keeps the receiver's calendar day as given by dateToZonedDateTime and takes hour,
         * minute, second and nanosecond from now; Date then keeps only milliseconds.
         */
        fun Date.withCurrentTime(): Date {
            val currentTime = ZonedDateTime.now();
            val newDate = this.dateToZonedDateTime()
                .withHour(currentTime.hour)
                .withMinute(currentTime.minute)
                .withSecond(currentTime.second)
                .withNano(currentTime.nano)
            return Date(newDate.toInstant().toEpochMilli())
        }
    }
}
