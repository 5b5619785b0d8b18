/*
 * Carries the carbohydrates, proteins and fats values for sync, plus a customCalories value that
 * may be null, each under its annotated JSON name.
 */
package com.cyvavel.caloriecounter.core.backend.sync.properties.nutritionratio

import com.cyvavel.caloriecounter.core.backend.sync.properties.SyncablePropertyBDTO
import com.google.gson.annotations.SerializedName as b_2
import java.time.ZonedDateTime

class NutritionRationSyncPropertyBDTO(@field:b_2("carbohydrates") val carbohydrates: Int, @field:b_2("proteins") val proteins: Int, @field:b_2("fats") val fats: Int, @field:b_2("customCalories") val customCalories: Int?, @field:b_2("updatedOn") override var updatedOn: ZonedDateTime?) : SyncablePropertyBDTO
