package app.repository

import android.content.Context
import app.promo.sql.PromoAdRepository
import com.cyvavel.caloriecounter.core.persistance.firebase.FirebaseServerClock
import com.cyvavel.caloriecounter.core.persistance.sql.AppDatabaseHelper
import com.cyvavel.caloriecounter.core.persistance.sql.billing.PersistentPurchaseRepository
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodDeletionHandler
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodRepository
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodTables
import com.cyvavel.caloriecounter.core.persistance.sql.food.LiveFoodSearch
import com.cyvavel.caloriecounter.core.persistance.sql.water.WaterIntakeRepository
import com.cyvavel.caloriecounter.core.persistance.sql.weight.PersistentWeightRepository

/**
 * Hands out repositories, creating each on first request and reusing it afterwards. All of them
 * share the database that [database] gives.
 */
class RepositoryProvider(
    @JvmField val context: Context,
) {
    @JvmField var foodRepository: FoodRepository? = null
    @JvmField var consumptionRepository: ConsumptionRepository? = null
    @JvmField var foodDao: FoodDeletionHandler? = null
    @JvmField var liveFoodSearch: LiveFoodSearch? = null
    @JvmField var weightRepository: PersistentWeightRepository? = null
    @JvmField var waterRepository: WaterIntakeRepository? = null
    @JvmField var billingRepository: PersistentPurchaseRepository? = null
    @JvmField var timeSource: PromoAdRepository? = null
    @JvmField var serverClock: FirebaseServerClock? = null


    fun getConsumptionRepository(): ConsumptionRepository {
        if (consumptionRepository == null) {
            // Takes the cached food repository, so consumption and food queries go through the
            // same FoodRepository instance.
            consumptionRepository = ConsumptionRepository(database, getFoodRepository())
        }
        return consumptionRepository!!
    }


    val database: AppDatabaseHelper
        // Nothing is cached here; every read asks AppDatabaseHelper for the instance tied to this
        // context.
        @Synchronized get() = AppDatabaseHelper.getInstance(context)

    /**
     * Get the foodRepository. Instantiate if there isn't one yet.
     * @return The food repository.
     */
    fun getFoodRepository(): FoodRepository {
        if (foodRepository == null) {
            // Bound to the foods table named in FoodTables, on the shared database.
            foodRepository = FoodRepository(FoodTables.TABLE_NAME_FOODS, database)
        }
        return foodRepository!!
    }

}
