/*
 * Syncs the macro ratio and the custom calorie target as one remote property. createDto reads the
 * carbohydrate, protein and fat ratio values from preferences, plus the current custom calories.
 * saveLocal writes a received DTO back through the preference store and the calorie repository.
 * Both directions cast the injected storage to its concrete preferences type.
 */
package app.sync.nutrition

import calculation.Calculator as CustomCalorieRepository
import calculation.Calculator as CustomCalorieRepositoryImpl
import com.cyvavel.caloriecounter.core.backend.sync.properties.SyncProperty
import com.cyvavel.caloriecounter.core.backend.sync.properties.SyncablePropertyBDTO
import com.cyvavel.caloriecounter.core.backend.sync.properties.nutritionratio.NutritionRationSyncPropertyBDTO
import com.cyvavel.caloriecounter.core.persistance.pref.user.PreferencesProfileStorage
import app.settings.PreferenceStore as MacroRatioStorage
import app.prefs.PreferencesStore as PreferencesMacroRatioStorage
import account.PremiumStatus
import java.time.ZonedDateTime

class NutritionRatioSyncAdapter(
        calorieProvider: PreferencesProfileStorage,
        private val macroPreferences: MacroRatioStorage,
        customCalorieRepository: CustomCalorieRepositoryImpl
) : SyncProperty<NutritionRationSyncPropertyBDTO> {

    /**
     * Held under the PremiumStatus type; saveLocal passes its profileData to saveCustomCalories.
     */
    private val calorieProvider: PremiumStatus = calorieProvider
    private val customCalorieRepository: CustomCalorieRepository = customCalorieRepository

    override fun getPropertyClass(): Class<NutritionRationSyncPropertyBDTO> = NutritionRationSyncPropertyBDTO::class.java

    override fun toRemotePath(userUid: String): String = "/app/v1/sync/$userUid/properties/nutrition-ratio"

    override fun createDto(lastSync: ZonedDateTime): NutritionRationSyncPropertyBDTO {
        // This cast throws unless the injected store is the PreferencesMacroRatioStorage type;
        // saveLocal depends on the same cast.
        val preferences = (macroPreferences as PreferencesMacroRatioStorage).preferences

        // Missing keys fall back to 50, 20 and 30 for carbohydrates, proteins and fats, which sum
        // to 100.
        return NutritionRationSyncPropertyBDTO(
                carbohydrates = preferences.getInt("pref_macro_nutrition_ratio_carbohydrates", 50),
                proteins = preferences.getInt("pref_macro_nutrition_ratio_proteins", 20),
                fats = preferences.getInt("pref_macro_nutrition_ratio_fats", 30),
                customCalories = customCalorieRepository.customCalories().current(),
                updatedOn = lastSync
        )
    }

    override fun saveLocal(bdto: NutritionRationSyncPropertyBDTO) {
        val bdtoConcrete = bdto as NutritionRationSyncPropertyBDTO
        (macroPreferences as PreferencesMacroRatioStorage).saveRatio(bdtoConcrete.carbohydrates, bdtoConcrete.proteins, bdtoConcrete.fats)
        // Ratios are written before custom calories, so if saveCustomCalories throws, the new
        // ratio is already stored.
        customCalorieRepository.saveCustomCalories(
                calorieProvider.profileData,
                bdtoConcrete.customCalories
        )
    }
}
