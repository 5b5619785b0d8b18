package contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.cyvavel.caloriecounter.core.macronutrition.Food

/**
 * Starts an activity that picks one food (flag "s_f_r") and hands back its "food_result".
 */
class ActivityLaunchContract(private val activityClass: Class<out Activity>) : ActivityResultContract<Unit, Food?>() {

    override fun createIntent(context: Context, input: Unit): Intent =
        Intent(context, activityClass).putExtra("s_f_r", true)

    override fun parseResult(resultCode: Int, intent: Intent?): Food? =
        if (resultCode == Activity.RESULT_OK) intent?.extras?.getParcelable("food_result") else null
}
