package sharing

import com.cyvavel.caloriecounter.core.macronutrition.Food
import social.SocialUser

/**
 * A food another user shared with this one: [id] is the share's id on the backend, [owner] the
 * sender and [timestamp] when it was shared, in epoch seconds.
 */
data class FoodItem(val id: String, val food: Food, val owner: SocialUser, val timestamp: Long)
