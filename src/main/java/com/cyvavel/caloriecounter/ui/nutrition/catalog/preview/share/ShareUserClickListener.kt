/*
 * Handles a tap on a row's share button in the share-food screen. It takes the activity, view
 * model and food through the adapter's listener. It then starts background work on the view
 * model's scope, after skipping the signed-in user's own row. That work caches the recipient
 * locally, sends the food to the backend, logs an analytics event and posts the outcome to
 * shareResult. Meanwhile, on the calling thread, it disables the button and starts the row's fade
 * animations right away, without waiting for the result.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.share

import android.view.View
import androidx.lifecycle.viewModelScope
import cache.UserCache
import app.callbacks3.CallbackAdapter
import com.google.firebase.analytics.FirebaseAnalytics
import com.cyvavel.caloriecounter.core.analytics.createTimestampBundle
import com.cyvavel.caloriecounter.core.backend.social.BackendShareFoodServiceApi
import com.cyvavel.caloriecounter.core.backend.social.BackendSocialUserSearchApi
import com.cyvavel.caloriecounter.core.macronutrition.Consumable
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodTypeResolver
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import com.cyvavel.caloriecounter.ui.utils.ViewAnimationStarter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import social.SocialUser

class ShareUserClickListener(
    val listener: ShareUserAdapter.OnUserClickListener,
    val holder: UserViewHolder,
    val socialFriend: SocialUser
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The listener must be a CallbackAdapter whose target is a ShareFoodActivity; otherwise
        // the casts throw ClassCastException.
        val activity: ShareFoodActivity = (listener as CallbackAdapter).target as ShareFoodActivity
        // The activity stores the tapped row's holder; this happens even for the signed-in user's
        // own row.
        activity.bottomBar = holder

        val viewModel: UserViewModel = activity.userViewModel
        // The activity's food must already be set, or this throws before anything is shared.
        val food: Food = activity.food!!

        // Nothing is shared with the signed-in user itself
        if (viewModel.currentUser.id != socialFriend.id) {
            // The database and network calls run on the IO dispatcher, so results leave this block
            // only through postValue.
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                // Remember the recipient in the local user cache
                val backendSocialUserSearchApi: BackendSocialUserSearchApi =
                    viewModel.userSearch as BackendSocialUserSearchApi
                val userCache: UserCache = backendSocialUserSearchApi.cache!!
                val userMapper = userCache.userMapper
                // update returns the number of rows whose _id matches the friend's id, so 0 means
                // the friend is not cached yet.
                val updatedRows = userCache.databaseProvider.database.update(
                    "cached_users",
                    userMapper.toContentValues(socialFriend),
                    "_id = ?",
                    arrayOf(socialFriend.id)
                )
                if (updatedRows > 0) {
                    Logger.debug(
                        UserCache::class.java,
                        "User %s with id %s was refreshed in the user cache",
                        socialFriend.name,
                        socialFriend.id
                    )
                } else {
                    // Reached only for a user not yet in the cache; the current row count decides
                    // between insert and overwrite.
                    val cachedUsers = userCache.getCachedUsers()
                    // At most 10 users are kept; when full, the last cached user is overwritten
                    if (cachedUsers.size < 10) {
                        userCache.insert("cached_users", userMapper.toContentValues(socialFriend))
                        Logger.debug(
                            UserCache::class.java,
                            "User %s with id %s was inserted in the user cache",
                            socialFriend.name,
                            socialFriend.id
                        )
                    } else {
                        // Example: with 10 cached users, the row whose _id equals
                        // cachedUsers[9].id gets the friend's values, so the count stays at 10.
                        userCache.databaseProvider.database.update(
                            "cached_users",
                            userMapper.toContentValues(socialFriend),
                            "_id = ?",
                            arrayOf(cachedUsers[cachedUsers.size - 1].id)
                        )
                        Logger.debug(
                            UserCache::class.java,
                            "User %s with id %s was updated in the user cache",
                            socialFriend.name,
                            socialFriend.id
                        )
                    }
                }

                val backendShareFoodServiceApi = viewModel.shareFoodService as BackendShareFoodServiceApi
                val shareFoodList: List<Food> = listOf(food)

                // Sends a one-item list holding only the food of this screen.
                val result: Boolean = backendShareFoodServiceApi.shareFoodWithUser(
                    viewModel.currentUser,
                    socialFriend,
                    shareFoodList
                )

                val analytics: FirebaseAnalytics =
                    FirebaseAnalytics.getInstance(activity)
                val consumable: Consumable = food
                val bundle = createTimestampBundle()

                // The success flag is stored as 1 or 0 because the bundle value is a long.
                bundle.putLong("success", if (result) 1L else 0L)
                bundle.putString("item_name", consumable.foodName.fullName)
                bundle.putString(
                    "item_category",
                    FoodTypeResolver.resolveName(consumable.facts.kind)
                )
                analytics.logEvent("share", bundle)
                // postValue is needed because this runs off the main thread; observers of
                // shareResult get the Boolean outcome.
                viewModel.shareResult.postValue(result)
            }

            activity.bottomBar = holder
            // Disabling the button at once stops repeated taps from launching more shares for the
            // same row.
            holder.button.isEnabled = false
            val actionViewDisapp = ViewAnimationStarter(
                holder.button,
                android.R.anim.fade_out,
                View.INVISIBLE
            )

            val actionProgressAppear = ViewAnimationStarter(
                holder.progressBar,
                android.R.anim.fade_in,
                View.VISIBLE
            )

            // The fade-out of the button is subscribed to the row's result event, and the event is
            // started with the fade-in of the progress bar.
            val resultEvent = holder.resultEvent
            resultEvent.subscribe(actionViewDisapp, null)
            resultEvent.start(actionProgressAppear)
        }
    }
}
