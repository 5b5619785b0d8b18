package observer

import androidx.lifecycle.Observer
import com.cyvavel.caloriecounter.core.water.DrinkSize
import com.cyvavel.caloriecounter.ui.date.home.watersettings.WaterSettingsFragment

/** Marks the picker of the chosen drink size as checked and the other two as not. */
class WaterSettingsObserver(private val fragment: WaterSettingsFragment) : Observer<Any> {
    override fun onChanged(value: Any) {
        val size = value as DrinkSize
        fragment.waterGlassPicker.updateCheckedState(size == DrinkSize.WATER_GLASS)
        fragment.glassPicker.updateCheckedState(size == DrinkSize.GLASS)
        fragment.bottlePicker.updateCheckedState(size == DrinkSize.BOTTLE)
    }
}
