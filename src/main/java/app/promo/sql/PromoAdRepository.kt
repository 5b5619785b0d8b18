/*
 * Stores promotional discount codes in the promo_ads table and selects the ones that fit a given
 * filter. Reads go through PromoAdCursorMapper with the PromoColumns projection. Writes build
 * ContentValues by column name. The clock supplies the current time that decides which ads are
 * live.
 */
package app.promo.sql

import android.content.ContentValues
import app.discount.AdFilter
import app.discount.DiscountCode
import app.discount.DiscountCodeDao
import app.util.AppUtils
import com.cyvavel.caloriecounter.core.persistance.sql.PersistentRepository
import com.cyvavel.caloriecounter.core.persistance.sql.RepositoryDatabase

class PromoAdRepository(db: RepositoryDatabase, val clock: AppUtils) : PersistentRepository(db), DiscountCodeDao {
    /**
     * One mapper instance is reused for every query, since it holds no state.
     */
    val entityAdapter = PromoAdCursorMapper()

    /**
     * Removes the row with this _id. An unknown id deletes nothing and raises no error.
     */
    override fun deleteDiscountCode(discountId: String) {
        databaseProvider.database.delete("promo_ads", "_id=?", arrayOf(discountId))
    }

    override fun getDiscountCodes(filter: AdFilter): ArrayList<DiscountCode> {
        // The five slots bind to the ? placeholders by position: now, now, language code, gender,
        // platform number. Gender goes into index 3 after platformValue is computed, so the order
        // still matches the SQL.
        val values = arrayOfNulls<String>(5)
        // Both date bounds use the same instant in milliseconds. For example, with start 100 and
        // end 200, now 150 passes, now 200 still matches and now 201 is excluded.
        val now = clock.currentDateTime().millis.toString()
        values[0] = now
        values[1] = now
        values[2] = filter.language.code()
        val platformValue = filter.platform.number.toString()
        values[3] = filter.gender
        values[4] = platformValue
        // A NULL in user_language, gender or billing_platform matches every filter. Ads also need
        // active 1 and a weight of at least 1. requireNoNulls throws IllegalArgumentException if
        // any slot is null.
        return findAll(
            "promo_ads",
            PromoColumns.columns,
            "start_date <= ? AND end_date >= ? AND active IS 1 AND weight >= 1 AND (user_language IS NULL OR user_language = ?) AND (gender IS NULL OR gender = ?) AND (billing_platform IS NULL OR billing_platform = ?)",
            values.requireNoNulls(),
            entityAdapter
        )
    }

    /**
     * Writes every column on each save, so a nullable field set to null clears the value that was
     * stored.
     */
    override fun insertDiscountCode(ad: DiscountCode) {
        val selection = arrayOf(ad.id)
        val values = ContentValues()
        values.put("_id", ad.id)
        values.put("weight", ad.weight)
        values.put("custom_action", ad.customAction)
        values.put("title", ad.title)
        values.put("description", ad.description)
        values.put("promo_code_text", ad.promoText)
        values.put("discount_code", ad.code)
        values.put("call_to_action", ad.callToAction)
        values.put("banner_url", ad.bannerUrl)
        values.put("logo_url", ad.logoUrl)
        values.put("target_url", ad.targetUrl)
        values.put("user_language", ad.language?.code())
        values.put("gender", ad.gender)
        values.put("billing_platform", ad.billingPlatform)
        values.put("active", ad.active)
        values.put("start_date", ad.startDate)
        values.put("end_date", ad.endDate)

        // A known id is updated and a new one is inserted, so saving the same ad twice replaces it
        // instead of adding a duplicate row.
        if (exists("promo_ads", "_id=?", selection)) {
            databaseProvider.database.update("promo_ads", values, "_id=?", selection)
        } else {
            insert("promo_ads", values)
        }
    }
}
