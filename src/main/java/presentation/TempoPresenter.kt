package presentation

import account.PremiumStatus
import android.util.SparseIntArray
import app.firstload.WeightView
import app.weight.WeightEntry
import calculation.Calculator
import kotlin.math.abs
import kotlin.math.ceil

/**
 * Shows, for the stored profile, the daily calorie goal and how many weeks the tempo needs to
 * reach the desired weight; a desired weight on the wrong side of the current one for the tempo
 * is an error.
 */
class TempoPresenter(val view: WeightView, val calculator: Calculator, val profileStore: PremiumStatus) {
    /** Spinner position to tempo, filled by the view. */
    val positionToTempo = SparseIntArray()

    fun refresh() {
        val profile = profileStore.profileData
        val change = profile.desiredWeight - profile.currentWeight
        val kgPerWeek = KG_PER_WEEK.getOrNull(profile.tempo) ?: 0f
        val wrongSide = (profile.isLosingWeight() && change >= 0) || (profile.tempo > 4 && change <= 0)
        if (wrongSide) {
            view.showErrorMessage()
            return
        }
        val weeks = if (kgPerWeek == 0f) 0 else ceil(abs(change) / kgPerWeek).toInt()
        view.hideProgress()
        view.displayEntry(WeightEntry(calculator.calculate(profile).calories, weeks))
    }

    companion object {
        /** Weekly change of each tempo: 0-3 lose, 4 keeps, 5-6 gain. */
        private val KG_PER_WEEK = floatArrayOf(.25f, .5f, .75f, 1f, 0f, .25f, .5f).toList()
    }
}
