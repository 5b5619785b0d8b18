package app.prefs

import android.content.SharedPreferences
import app.settings.PreferenceStore

/**
 * Wraps SharedPreferences to implement PreferenceStore.
 */
class PreferencesStore(@JvmField val preferences: SharedPreferences) :
    PreferenceStore {
    /** Stores the macro split, in percent of the daily calories. */
    fun saveRatio(carbs: Int, proteins: Int, fats: Int) {
        preferences.edit()
            .putInt("pref_macro_nutrition_ratio_carbohydrates", carbs)
            .putInt("pref_macro_nutrition_ratio_proteins", proteins)
            .putInt("pref_macro_nutrition_ratio_fats", fats)
            .apply()
    }
}
