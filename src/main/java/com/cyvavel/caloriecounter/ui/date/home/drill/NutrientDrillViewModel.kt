/*
 * Holds a result live value, a date selection tracker and a repository typed as Any. One
 * constructor takes a consumption repository and the other a water intake repository, so any
 * reader must cast repository according to the constructor that built it.
 */
package com.cyvavel.caloriecounter.ui.date.home.drill

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository
import com.cyvavel.caloriecounter.core.persistance.sql.water.WaterIntakeRepository
import util.either.DateSelectionTracker

class NutrientDrillViewModel : ViewModel {
    @JvmField val result: MutableLiveData<Any> = MutableLiveData()
    val store: DateSelectionTracker
    @JvmField val repository: Any

    constructor(repository: ConsumptionRepository, store: DateSelectionTracker) : super() {
        this.repository = repository
        this.store = store
    }

    constructor(store: DateSelectionTracker, repository: WaterIntakeRepository) : super() {
        this.store = store
        this.repository = repository
    }
}
