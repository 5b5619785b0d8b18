package foodsharing

import account.AccountInfo
import com.cyvavel.caloriecounter.core.macronutrition.Food
import sharing.FoodItem
import social.SocialUser
import util.either.ErrorMessage

/**
 * Sharing foods between users of the app.
 */
interface FoodShareService {
    /** True when the foods were shared with [recipient]. */
    suspend fun shareFoodWithUser(sender: AccountInfo, recipient: SocialUser, foods: List<Food>): Boolean

    /** True when the share [sharedFoodItemId] was removed from the foods shared with [userId]. */
    suspend fun deleteSharedFood(userId: String, sharedFoodItemId: String): Boolean

    /** Hands the foods shared with [userId] to [onSuccess], or why they could not be had to [onError]. */
    suspend fun retrieveFoodsSharedWith(userId: String, onSuccess: (List<FoodItem>) -> Unit, onError: (ErrorMessage) -> Unit)
}
