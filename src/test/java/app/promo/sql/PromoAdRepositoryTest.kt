/*
 * Fills the promo_ads table through PromoAdRepository with ads that each break one display rule.
 * It then checks which ids getDiscountCodes returns for an English, male, Google-store filter.
 */
package app.promo.sql

import app.discount.AdFilter
import app.discount.DiscountCode
import app.util.AppUtils
import com.cyvavel.caloriecounter.core.billing.catalog.BillingPlatformType
import com.cyvavel.caloriecounter.core.persistance.sql.RepositoryDatabase
import com.cyvavel.caloriecounter.core.utils.language.Language
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The promo ads the home screen may show, stored in the shipped database's promo_ads table. */
@RunWith(RobolectricTestRunner::class)
class PromoAdRepositoryTest {
    /**
     * The database is opened on construction, so each test starts with an open database;
     * closeDatabase closes it afterwards.
     */
    private val database = RepositoryDatabase(RuntimeEnvironment.getApplication()).apply { openDatabase() }
    private val ads = PromoAdRepository(database, AppUtils(5))
    private val now = System.currentTimeMillis()
    /**
     * One day in milliseconds, 86,400,000; now minus and plus a day brackets the current time.
     */
    private val day = 24 * 60 * 60 * 1000L

    /**
     * The defaults describe an ad that passes every filter: English, any gender, Google store,
     * active, weight 2, and running from a day ago until a day ahead.
     */
    private fun ad(
        id: String, title: String = id, language: Language? = Language.EN, gender: String? = null,
        platform: Int? = BillingPlatformType.GOOGLE.number, active: Boolean = true, weight: Int = 2,
        start: Long = now - day, end: Long = now + day
    ) = DiscountCode(id, weight, 2, title, null, "-30%", "WELCOME30", "Try it", null, null, null,
        language, gender, platform, active, start, end)

    @After
    fun closeDatabase() = database.close()

    @Test
    fun onlyLiveAdsForTheUsersLanguageGenderAndStoreAreShown() {
        listOf(
            ad("live", title = "Old title"), ad("everyone", language = null, platform = null), ad("male", gender = "male"),
            ad("bulgarian", language = Language.BG), ad("huawei", platform = BillingPlatformType.HUAWEI.number),
            ad("female", gender = "female"), ad("inactive", active = false), ad("weightless", weight = 0),
            ad("expired", end = now - day), ad("upcoming", start = now + day)
        ).forEach { ads.insertDiscountCode(it) }
        // Inserting the id live a second time must replace the row, because the assertions expect
        // one live ad carrying the newer title.
        ads.insertDiscountCode(ad("live", title = "Go Premium"))

        val shown = ads.getDiscountCodes(AdFilter(Language.EN, "male", BillingPlatformType.GOOGLE))

        // A null language, platform or gender counts as no restriction. Ads with zero weight,
        // inactive ads, expired ads and ads not yet started are left out.
        assertEquals(setOf("live", "everyone", "male"), shown.map { it.id }.toSet())
        assertEquals(listOf("Go Premium"), shown.filter { it.id == "live" }.map { it.title })
    }
}
