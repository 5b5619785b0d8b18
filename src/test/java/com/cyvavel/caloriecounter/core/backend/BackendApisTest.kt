package com.cyvavel.caloriecounter.core.backend

import app.barcode.Barcode
import backend.standin.BackendStandIn
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.core.backend.BackendTestEnv.app
import com.cyvavel.caloriecounter.core.backend.BackendTestEnv.call
import com.cyvavel.caloriecounter.core.backend.account.AccountApi
import com.cyvavel.caloriecounter.core.backend.feedback.FeedbackApi
import com.cyvavel.caloriecounter.core.backend.feedback.IssueReport
import com.cyvavel.caloriecounter.core.backend.foodexport.ConsumptionReportApi
import com.cyvavel.caloriecounter.core.backend.promo.BackendPromoOffersApi
import com.cyvavel.caloriecounter.core.backend.social.BackendShareFoodServiceApi
import com.cyvavel.caloriecounter.core.backend.social.BackendSocialUserSearchApi
import com.cyvavel.caloriecounter.core.backend.sync.BackendSyncClient
import com.cyvavel.caloriecounter.core.backend.sync.PropertyWriteRequestBDTO
import com.cyvavel.caloriecounter.core.backend.sync.properties.BackendPropertySyncClient
import com.cyvavel.caloriecounter.core.backend.sync.properties.account.NotificationTokenBDTO
import com.cyvavel.caloriecounter.core.backend.sync.properties.account.SocialAccountSyncPropertyResolver
import com.cyvavel.caloriecounter.core.backend.sync.upload.SyncUploadUserResourceType
import com.cyvavel.caloriecounter.core.billing.catalog.BillingPlatformType
import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionType
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.FoodName
import com.cyvavel.caloriecounter.core.macronutrition.barcode.BarcodeFood
import com.cyvavel.caloriecounter.core.macronutrition.facts.SimpleFoodFacts
import com.cyvavel.caloriecounter.core.persistance.pref.user.PersistentAccountStorage
import com.cyvavel.caloriecounter.core.utils.language.Language
import com.cyvavel.caloriecounter.core.utils.logging.LogEntry
import com.cyvavel.caloriecounter.core.utils.logging.LogLvl
import java.io.File
import java.time.ZonedDateTime
import java.util.Date
import java.util.UUID
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sharing.FoodItem
import social.SocialUser

/** The backend APIs the screens call, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackendApisTest {
    private lateinit var backend: BackendStandIn
    private val application get() = CalorieApplication.getInstance(app)

    @Before
    fun setUp() {
        backend = BackendTestEnv.startBackend()
    }

    @After
    fun tearDown() = backend.stop()

    private fun facts() = SimpleFoodFacts.SimpleFoodFactsBuilder().apply { setMacros(64.0, 4.8, 3.6, 3.2) }.build(2, 100.0, null)

    @Test
    fun barcodeFoodIsFoundNotFoundAndStored() {
        application.getDatabaseHelper()
        val api = application.getBarcodeFoodStorageApi()

        assertEquals("Fresh milk", call { api.fetchBarcodeFood(Barcode("3800123456789"), Language.EN) }.right!!.value!!.foodName.titleDisplay)
        assertNull(call { api.fetchBarcodeFood(Barcode("4006381333931"), Language.EN) }.right!!.value)

        val yoghurt = BarcodeFood(Barcode("4006381333931"), "master-yoghurt", Language.BG, "Vereia", FoodName("Yoghurt", null), facts(), false)
        assertEquals("master-yoghurt", call { api.storeBarcodeFood(yoghurt) }.right!!.value.masterId)
        assertEquals(3.2, call { api.fetchBarcodeFood(Barcode("4006381333931"), Language.EN) }.right!!.value!!.facts.protein, 0.0)
    }

    @Test
    fun feedbackIssueReportAndAccountDeletionReachTheBackend() {
        val uid = BackendTestEnv.signIn("Jane Doe")
        call { FeedbackApi.sendFeedback(app, "Love the water tracker") }
        val dbFile = File(app.cacheDir, "diary.db").apply { writeText("db") }
        call { FeedbackApi.sendIssueReport(app, IssueReport(uid, "Jane Doe", Date(), "Sync stuck", dbFile, listOf(LogEntry(LogLvl.ERROR, "Sync", "boom", null)))) }
        assertEquals(listOf("Love the water tracker"), backend.state.feedbackMessages())
        assertEquals("Sync stuck" to setOf("applicationData.json", "diary.db"), backend.state.issueReports().single().let { it.message to it.entries.keys })

        val tokenPath = SyncUploadUserResourceType.NotificationToken.thisUsersUploadStorage(uid)
        call { BackendSyncClient(application.getBackendClient()).saveUploadResource(tokenPath, PropertyWriteRequestBDTO(NotificationTokenBDTO("push", null))) }
        call { AccountApi.deleteAccount(app, uid) }
        assertNull(backend.state.notificationToken(uid))
    }

    @Test
    fun consumptionReportIsDownloadedAsPdf() {
        val api = ConsumptionReportApi::class.java.getDeclaredConstructor(BackendClient::class.java).newInstance(application.getBackendClient())
        val food = Food("milk", "milk", Language.EN, null, 0, FoodName("Milk", null), false, false, false, facts())
        val consumption = Consumption(UUID.randomUUID(), null, false, Date(), ConsumptionType.BREAKFAST, food)

        val report = call { api.exportToPdf("Jane Doe", DateTime(2026, 1, 1, 0, 0), DateTime(2026, 1, 31, 0, 0), listOf(consumption)) }

        assertEquals("calorie-counter-report-2026-01-01_2026-01-31.pdf", report.file!!.fileName)
        assertEquals("%PDF", String(report.file!!.bytes, 0, 4))
    }

    @Test
    fun promoSubscriptionsOfThisPlatformAreListed() {
        val offers = call { BackendPromoOffersApi(application.getBackendClient()).queryPromoSubscriptionSkus() }.toList()
        assertTrue(offers.isNotEmpty())
        assertTrue(offers.all { it.billingPlatform == BillingPlatformType.GOOGLE })
    }

    @Test
    fun foodsAreSharedListedAndDeletedBetweenUsers() {
        val client = application.getBackendClient()
        val johnId = BackendTestEnv.signIn("John Roe")
        // John becomes findable once the sync has published his social account.
        call { BackendPropertySyncClient(BackendSyncClient(client)).update(johnId,
            SocialAccountSyncPropertyResolver(PersistentAccountStorage(app)).createDto(ZonedDateTime.now()), ZonedDateTime.now(),
            SocialAccountSyncPropertyResolver(PersistentAccountStorage(app))) }
        BackendTestEnv.signIn("Jane Doe")
        val jane = PersistentAccountStorage(app).getProfile()
        val john = call { BackendSocialUserSearchApi(client, null).searchForUsers("roe") }.single()
        val food = Food("porridge", "porridge", Language.EN, null, 0, FoodName("Porridge", null), false, false, false, facts())
        val shares = BackendShareFoodServiceApi(client)

        assertTrue(call { shares.shareFoodWithUser(jane, john, listOf(food)) })
        assertFalse(call { shares.shareFoodWithUser(jane, SocialUser("nobody", "Nobody", null), listOf(food)) })

        BackendTestEnv.signIn("John Roe")
        fun sharedWithJohn(): List<FoodItem> = call { var items: List<FoodItem>? = null; shares.retrieveFoodsSharedWith(johnId, { items = it }, { }); items!! }
        val item = sharedWithJohn().single()
        assertEquals("Porridge" to "Jane Doe", item.food.foodName.titleDisplay to item.owner.name)
        assertTrue(call { shares.deleteSharedFood(johnId, item.id) })
        assertEquals(emptyList<FoodItem>(), sharedWithJohn())
    }
}
