/*
 * Builds the account screen's data access from one context. The user, food and consumption
 * repositories all share the helper from AppDatabaseHelper.getInstance(context). The user search
 * is a backend object stored on the application.
 */
package com.cyvavel.caloriecounter.ui.account

import android.content.Context
import cache.UserCache
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.core.backend.social.BackendSocialUserSearchApi
import com.cyvavel.caloriecounter.core.persistance.sql.AppDatabaseHelper
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodRepository
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodTables
import repository.UserRepository
import domain.UserSearch

class AccountDependencies(context: Context) {
    val database: UserRepository
    val foodRepository: FoodRepository
    val consumptionRepository: ConsumptionRepository
    val userSearch: UserSearch

    init {
        val app = CalorieApplication.getInstance(context)
        val sqlHelper = AppDatabaseHelper.getInstance(context)
        database = UserRepository(sqlHelper)
        foodRepository = FoodRepository(FoodTables.TABLE_NAME_FOODS, sqlHelper)
        // The consumption repository receives the food repository, so foodRepository has to be
        // assigned first.
        consumptionRepository = ConsumptionRepository(sqlHelper, foodRepository)
        // The search backend is built only when the application has none and is then kept there,
        // so later instances reuse it instead of making another.
        if (app.socialBackend == null) {
            val cacheHelper = app.getSqlDatabase()
            app.socialBackend = BackendSocialUserSearchApi(app.getBackendClient(), UserCache(cacheHelper))
        }
        userSearch = app.socialBackend!!
    }
}
