/*
 * Declares a single-method callback that receives one Food per call.
 */
package util.either

import com.cyvavel.caloriecounter.core.macronutrition.Food

interface FoodListener{
fun accept(food: Food)
}
