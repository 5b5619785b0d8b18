/*
 * Reads and writes tutorial-seen flags in the "com.example.caloriecounter" preferences file, which
 * the sync worker also uses for its sync time.
 */
package com.cyvavel.caloriecounter.core.utils

import android.content.Context
import android.content.SharedPreferences

object TutorialPreferences {
    fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(
            "com.example.caloriecounter",
            Context.MODE_PRIVATE
        )
    }
    
    fun areTutorialsExplained(context: Context): Boolean {
        // True only when all five flags are set. A flag that was never written counts as false,
        // and evaluation stops at the first unset flag.
        return getPreferences(context).getBoolean("isFoodRecipesAddButtonExplained", false) &&
                getPreferences(context).getBoolean("isFoodCategoryRecipesExplained", false) &&
                getPreferences(context).getBoolean("isHomeUIExplained", false) &&
                getPreferences(context).getBoolean("isHomeFabFoodButtonExplained", false) &&
                getPreferences(context).getBoolean("isHistoryAdditionalOptionsExplained", false)
    }
    
    fun markFoodCategoryRecipesExplained(context: Context) {
        getPreferences(context).edit().putBoolean("isFoodCategoryRecipesExplained", true).apply()
    }
}
