/*
 * Launches the add-food activity for a barcode and reads back the created Food. The intent carries
 * the trimmed barcode under the shared BARCODE key, plus a true boolean under "s_f_r".
 */
package com.cyvavel.caloriecounter.ui.barcode.create

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import app.barcode.Barcode
import com.cyvavel.caloriecounter.core.macronutrition.Food

class NewBarcodeFoodGetContract : ActivityResultContract<Barcode, Food?>() {

    override fun createIntent(context: Context, input: Barcode): Intent {
        val singleFoodResult = true

        val intent = Intent(context, NewBarcodeFoodActivity::class.java)
        intent.putExtra("s_f_r", singleFoodResult)
        intent.putExtra(NewBarcodeFoodCategoryFragment.BARCODE, input.trimmedValue)

        return intent
    }

    /**
     * Returns the Food parcelable under "food_result" only for RESULT_OK with a non-null intent
     * and extras; a cancellation or a missing extra yields null.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Food? {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            val extras = intent.extras
            if (extras != null) {
                return extras.getParcelable("food_result")
            }
        }
        return null
    }

}
