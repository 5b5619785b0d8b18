/*
 * Drives the subscriptions screen, BillingActivity with its BillingFragment, under Robolectric
 * against a backend started for each test. Play Billing reports itself unavailable here. The plan
 * test therefore builds an offer from hand-made store plans, the backend's promo list and one
 * owned purchase, and pushes it straight into the fragment's view model LiveData before reading
 * the plan cards. The promo test types codes into the field and counts promoApplied updates to
 * know when each backend lookup has answered. It reads the Logger's recent entries to see what was
 * logged in the meantime.
 */
package com.cyvavel.caloriecounter.ui.billing

import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.billing.inventory.BillingAggregateInventory
import backend.standin.BackendStandIn
import com.android.billingclient.api.Purchase
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.backend.BackendTestEnv
import com.cyvavel.caloriecounter.core.billing.AvailableSubscriptionInventory
import com.cyvavel.caloriecounter.core.billing.Plan
import com.cyvavel.caloriecounter.core.billing.PurchaseInventory
import com.cyvavel.caloriecounter.core.billing.google.GooglePurchasedSubscription
import com.cyvavel.caloriecounter.core.billing.promo.SubscDuration
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import com.cyvavel.caloriecounter.ui.common.MaterialTextInputView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The subscriptions screen. Play Billing has no store here, so it reports billing unavailable:
 * product details are then handed in as the store would give them.
 */
@RunWith(RobolectricTestRunner::class)
class BillingScreenTest {
    private val app = BackendTestEnv.app
    private lateinit var backend: BackendStandIn

    @Before
    fun setUp() {
        backend = BackendTestEnv.startBackend()
        BackendTestEnv.onWifi()
    }

    @After
    fun tearDown() = backend.stop()

    private fun screen(): Pair<BillingActivity, BillingFragment> {
        val activity = Robolectric.buildActivity(BillingActivity::class.java).setup().get()
        // The wait ends once the pro view is in the layout, so the fragment looked up next is
        // already present in billingContainer.
        BackendTestEnv.awaitWithMainLooper { activity.findViewById<View>(R.id.billingPro) != null }
        return activity to activity.supportFragmentManager.findFragmentById(R.id.billingContainer) as BillingFragment
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun plansShowTheRecommendedOneAndGreyOwnedOnesAndTheButtonStartsThePurchase() {
        val (activity, fragment) = screen()
        val pro = activity.findViewById<BillingProView>(R.id.billingPro)
        val buttons = listOf(pro.monthlySubscription, pro.threeMonthsSubscription, pro.sixMonthsSubscription)
        // Billing unavailable: the plans wait, disabled, under their durations.
        BackendTestEnv.awaitWithMainLooper { fragment.viewModel.subscriptionsLoaded.value == false }
        // Before any prices exist, each card shows only its duration.
        assertEquals(listOf("1 month", "3 months", "6 months"),
            buttons.map { it.findViewById<TextView>(R.id.regular_duration).text.toString() })
        assertTrue(buttons.none { it.isEnabled })

        // The backend's promo list, and the store's products; the user owns the 3 months plan.
        val promos = BackendTestEnv.call { CalorieApplication.getInstance(app).promoApi!!.queryPromoSubscriptionSkus() }
        // Each period has two plans, a regular id and a promo id, with the periods written as ISO
        // 8601 durations.
        val available = AvailableSubscriptionInventory(listOf(
            Plan("g_cc_p_sub_1m_666", "P1M", 4.99), Plan("g_cc_p_sub_1m_promo_399", "P1M", 3.99),
            Plan("g_cc_p_sub_3m_1499", "P3M", 4.99), Plan("g_cc_p_sub_3m_promo_999", "P3M", 3.33),
            Plan("g_cc_p_sub_6m_2249_3", "P6M", 3.75), Plan("g_cc_p_sub_6m_promo_1499", "P6M", 2.50)))
        // purchaseState 0 and the regular three-month productId make this the plan the user owns.
        val json = """{"orderId":"GPA.1","productId":"g_cc_p_sub_3m_1499","purchaseTime":1,"purchaseState":0,"purchaseToken":"t"}"""
        val owned = GooglePurchasedSubscription(Purchase(json, Base64.encodeToString(ByteArray(256), Base64.NO_WRAP)))
        val inventory = BillingAggregateInventory(available, promos, PurchaseInventory(listOf(owned)))
        // subscriptionsLoaded is set last, after the offer and the durations that the cards read
        // along with it.
        fragment.viewModel.offer.value = inventory.eligibleSubscriptions()
        fragment.viewModel.availableDurations.value = setOf(SubscDuration.THREE_MONTHS)
        fragment.viewModel.subscriptionsLoaded.value = true
        idle()

        // Only the six-month card shows the check indicator. The owned three-month card gets no
        // click listener and keeps the plain surface colour.
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.VISIBLE),
            buttons.map { it.findViewById<View>(R.id.check_indicator).visibility })
        // The monthly card shows the promo price of 3.99, formatted in euros with a no-break
        // space.
        assertEquals("EUR\u00A03.99", pro.monthlySubscription.findViewById<TextView>(R.id.regular_price).text.toString())
        assertFalse(pro.threeMonthsSubscription.hasOnClickListeners())
        assertEquals(app.getColor(R.color.colorSurface), pro.threeMonthsSubscription.cardBackgroundColor.defaultColor)

        // The purchase goes to PurchaseCoordinator, which has no loaded store inventory: nothing is
        // bought, no thank-you dialog, and the plans are offered again.
        pro.sixMonthsSubscription.performClick()
        // subscriptionsLoaded turns true again once the failed purchase is given up, and that is
        // what ends this wait.
        BackendTestEnv.awaitWithMainLooper { fragment.viewModel.subscriptionsLoaded.value == true }
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag(MessageDialogFragment::class.java.simpleName))
        assertTrue(pro.sixMonthsSubscription.isEnabled)
    }

    @Test
    fun promoCodesAreValidatedAndLookedUpOnTheBackend() {
        val (activity, fragment) = screen()
        val input = activity.findViewById<MaterialTextInputView>(R.id.promoCodeTextInputLayout)
        val apply = activity.findViewById<Button>(R.id.promoCodeBtn)

        // Empty: the field says so and nothing is looked up.
        apply.performClick()
        idle()
        assertEquals(app.getString(R.string.billing_promo_code_required), input.error.toString())
        assertNull(fragment.viewModel.promoApplied.value)

        // Every promoApplied update is counted, so lookUp can wait for the answer to its own
        // request even when the value stays false.
        var answers = 0
        fragment.viewModel.promoApplied.observeForever { answers++ }
        fun lookUp(code: String): List<String> {
            val asked = answers
            // Empties the log before the click, so the returned messages belong to this lookup
            // only.
            Logger.recentEntries.dequeAll()
            input.setText(code)
            apply.performClick()
            BackendTestEnv.awaitWithMainLooper { answers > asked }
            idle()
            return Logger.recentEntries.dequeAll().map { it.message }
        }

        // Unknown: the backend says 404, and the field shows the promo message.
        val unknown = lookUp("NOPE42")
        // The log line names the code together with status=404.
        assertNotNull(unknown.firstOrNull { "NOPE42" in it && "status=404" in it })
        assertFalse(fragment.viewModel.promoApplied.value!!)
        assertEquals(app.getString(R.string.billing_message_promo_code), input.error.toString())

        // Found: the backend knows the code; with no store to price its plans, the same message.
        val found = lookUp("welcome30")
        // A known code logs no line that names it, yet promoApplied still ends up false.
        assertTrue(found.none { "welcome30" in it })
        assertFalse(fragment.viewModel.promoApplied.value!!)
    }
}
