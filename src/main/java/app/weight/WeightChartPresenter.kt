package app.weight

import app.profile.DateSource
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.persistance.sql.weight.PersistentWeightRepository
import com.cyvavel.caloriecounter.ui.date.chart.WeightChartAdapter
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.Entry
import org.joda.time.DateTime
import weight.WeightChartView
import java.util.Locale

/**
 * Fills the weight chart with one month of weights (x = day of the month) and a goal line, and the
 * summary row with the current, start and goal weight.
 */
class WeightChartPresenter(
    @JvmField val view: WeightChartView,
    private val dateSource: DateSource,
    private val weightRepository: PersistentWeightRepository
) {

    private val adapter get() = view as WeightChartAdapter

    fun showChart(date: DateTime) {
        val holder = adapter.chartHolder ?: return
        val context = adapter.context
        val goal = dateSource.getProfile().desiredWeight
        val leftAxis = holder.chart.axisLeft
        leftAxis.removeAllLimitLines()
        leftAxis.addLimitLine(LimitLine(goal, context.getString(R.string.weight_goal)))
        holder.firstLabel?.text = date.toString("MMMM yyyy", Locale.getDefault())
        holder.secondLabel?.text = context.getString(R.string.units_kg)
        adapter.updateChartData(getMonthEntries(date),
            date.dayOfMonth().minimumValue.toFloat(), date.dayOfMonth().maximumValue.toFloat())
    }

    /** Current weight (the profile's), start weight (the first one stored) and goal weight. */
    fun showSummary() {
        val holder = adapter.summaryHolder ?: return
        val profile = dateSource.getProfile()
        val first = weightRepository.getNextWeight(DateTime(0L))
        holder.firstValue.text = format(profile.currentWeight)
        holder.secondValue.text = format(if (first.isPresent) first.get().weight else profile.currentWeight)
        holder.thirdValue.text = format(profile.desiredWeight)
    }

    /** The weights of the month of [date], one entry per weighed day. */
    fun getMonthEntries(date: DateTime): ArrayList<Entry> {
        val from = date.dayOfMonth().withMinimumValue().withTimeAtStartOfDay()
        val to = date.dayOfMonth().withMaximumValue().withTimeAtStartOfDay()
        return weightRepository.getWeightsBetween(from, to)
            .mapTo(ArrayList()) { Entry(it.date.dayOfMonth.toFloat(), it.weight) }
    }

    private fun format(weight: Float): String =
        String.format(Locale.getDefault(), "%.1f %s", weight, adapter.context.getString(R.string.units_kg))
}
