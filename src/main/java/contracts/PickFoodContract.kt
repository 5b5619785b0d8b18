package contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodDisplayActivity

/** Shows a food in the ingredient chooser (view type 3) and hands back the food with the chosen grams. */
class PickFoodContract : ActivityResultContract<Food, Food?>() {

    override fun createIntent(context: Context, input: Food): Intent =
        FoodDisplayActivity.Router.createIntent(context, input, 3)

    override fun parseResult(resultCode: Int, intent: Intent?): Food? =
        if (resultCode == Activity.RESULT_OK) intent?.extras?.getParcelable("food_result") else null
}
