package labels

import app.format.DateLabeler
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.joda.time.Months
import org.joda.time.ReadablePeriod

/** Month labels ("March 2024") for date headers whose arrows step a month at a time (formatType 1). */
class SimpleDateLabeler : DateLabeler {
    private val format = SimpleDateFormat("LLLL yyyy", Locale.getDefault())

    override fun formatDate(date: Date): String = format.format(date)

    override fun period(): ReadablePeriod = Months.ONE
}
