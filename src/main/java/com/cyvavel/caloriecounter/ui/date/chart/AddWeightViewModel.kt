package com.cyvavel.caloriecounter.ui.date.chart

import account.PremiumStatus
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyvavel.caloriecounter.core.persistance.sql.weight.WeightRepository
import org.joda.time.DateTime

/** The day being weighed on the add-weight screen, and the save of its weight. */
class AddWeightViewModel(
    private val weightRepository: WeightRepository,
    private val profileStore: PremiumStatus
) : ViewModel() {

    val date = MutableLiveData<DateTime>()

    fun setDate(date: DateTime) {
        this.date.value = date
    }

    /**
     * Stores the weight of the chosen day (replacing one stored that day). With no later weight,
     * it is also the profile's current weight.
     */
    fun save(weight: Float) {
        val day = date.value!!
        weightRepository.saveWeight(weight, day)
        if (!weightRepository.getNextWeight(day).isPresent) {
            profileStore.setCurrentWeight(weight)
        }
    }
}
