/*
 * Builds view models from dependencies held by CalorieApplication, with id selecting the group. Id
 * 0 serves ConsumableEditViewModel, DailyDateViewModel and DisplaySharedFoodViewModel; any other
 * id serves only UserViewModel, and a class outside the chosen group throws
 * IllegalArgumentException. Group 0 needs context to be an Activity, since it is cast before
 * reaching the application. The live food search and the social search api are each created on
 * first use and reused by later calls.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import android.app.Activity
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import cache.UserCache
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.core.backend.social.BackendSocialUserSearchApi
import com.cyvavel.caloriecounter.core.persistance.sql.food.LiveFoodSearch
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.share.UserViewModel

class PreviewViewModelFactory(private val context : Context, val id : Int) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when (id) {
            0 ->  {
                // isAssignableFrom also matches a requested supertype, so asking for ViewModel
                // itself yields the first match, ConsumableEditViewModel.
                if (modelClass.isAssignableFrom(ConsumableEditViewModel::class.java)) {
                    val application = CalorieApplication.getInstance(context as Activity)
                    val repository = application.getDatabaseHelper()
                    // The live search is created once and kept on the database helper
                    if (repository.liveFoodSearch == null) {
                        repository.liveFoodSearch = LiveFoodSearch(repository.getFoodRepository())
                    }
                    val searchServiceProvider = repository.liveFoodSearch!!
                    // The unchecked cast to T holds because modelClass is assignable from the
                    // created class.
                    return ConsumableEditViewModel(
                        application.getConsumptionRepository(),
                        searchServiceProvider,
                        application.getUserPreferences(),
                        application.getProfileStore()
                    ) as T;
                } else if (modelClass.isAssignableFrom(DailyDateViewModel::class.java)) {
                    val application = CalorieApplication.getInstance(context as Activity);
                    // No return here: the cast value becomes the value of the if chain and then of
                    // when, which create returns.
                    DailyDateViewModel(dateTracker = application.getDateSelectionTracker()) as T;
                } else if (modelClass.isAssignableFrom(DisplaySharedFoodViewModel::class.java)) {
                    val application = CalorieApplication.getInstance(context as Activity);
                    val shareFoodApi = application.getShareFoodServiceApi()
                    val repository = application.getDatabaseHelper().getFoodRepository();
                    val userOperations = application.getUserPreferences()
                    return DisplaySharedFoodViewModel(shareFoodApi = shareFoodApi,
                        foodRepository = repository,
                        sessionProvider = userOperations
                    ) as T
                }
                else {
                    throw IllegalArgumentException("ViewModel Not Found: " + modelClass.name)
                }
            }
            else ->  if (modelClass.isAssignableFrom(UserViewModel::class.java)) {
                // Unlike group 0, context goes to getInstance without an Activity cast, so any
                // Context works in this branch.
                val application = CalorieApplication.getInstance(context)
                val userPreferences = application.getUserPreferences()
                // The social search api is created once and kept on the application
                if (application.socialBackend == null) {
                    val userCache = UserCache(application.getSqlDatabase())
                    application.socialBackend = BackendSocialUserSearchApi(application.getBackendClient(), userCache)
                }
                val socialUserSearchApi = application.socialBackend!!
                return UserViewModel(userPreferences, application.getShareFoodServiceApi(), socialUserSearchApi) as T;
            } else {
                throw IllegalArgumentException("ViewModel Not Found: " + modelClass.name)
            }
        }
    }
}
