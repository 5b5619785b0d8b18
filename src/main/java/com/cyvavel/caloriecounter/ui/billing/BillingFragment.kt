/*
 * Runs the subscription purchase screen. onCreate builds a BillingViewModel from the application's
 * purchase coordinator and backend client, subscribes to its loaded flag, offer, durations and
 * promo result, and then asks it to load subscriptions. onCreateView inflates the layout and wires
 * the rate, subscription and promo-code clicks. The observers write to billingProView and
 * promoCodeInputView, which are set only in onCreateView; this works because LiveData delivers to
 * an observer only once its owner is started, which comes after the view exists. A finished
 * purchase disables the bought button through resetSubscriptionButton and shows a thank-you
 * dialog.
 */
package com.cyvavel.caloriecounter.ui.billing

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import billing.SubscriptionComparator

import com.google.android.material.textfield.TextInputLayout.END_ICON_NONE
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.billing.ConsumablePurchase
import com.cyvavel.caloriecounter.core.billing.promo.SubscDuration
import com.cyvavel.caloriecounter.ui.common.MaterialTextInputView
import com.cyvavel.caloriecounter.ui.rate.SendFeedbackDialog

import java.util.Collections

import app.billing.inventory.EligibleSubscriptionMap as AvailableSubscriptions
import app.billing.inventory.EligibleSubscription as Subscription

class BillingFragment : Fragment() {

    lateinit var viewModel: BillingViewModel
    lateinit var promoCodeInputView: MaterialTextInputView
    private lateinit var billingProView: BillingProView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A custom factory is needed because BillingViewModel takes constructor arguments; the
        // unchecked cast assumes BillingViewModel is the class requested, as in the get call
        // below.
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val application = CalorieApplication.getInstance(requireActivity())
                return BillingViewModel(application.getPurchaseCoordinator(), application.getBackendClient()) as T
            }
        }

        // Scoped to this fragment, so the same view model survives a configuration change while
        // the observers below are registered again on each onCreate.
        viewModel = ViewModelProvider(this, factory)[BillingViewModel::class.java]
        // The three buttons are enabled or disabled together, following whether the subscriptions
        // have loaded.
        viewModel.subscriptionsLoaded.observe(this) { subscriptionsLoaded: Boolean ->
            billingProView.monthlySubscription.isEnabled = subscriptionsLoaded
            billingProView.threeMonthsSubscription.isEnabled = subscriptionsLoaded
            billingProView.sixMonthsSubscription.isEnabled = subscriptionsLoaded
        }
        viewModel.offer.observe(this) { availableSubscriptions: AvailableSubscriptions ->
            val subscriptionMonth: Subscription = availableSubscriptions.getSubscription(SubscDuration.ONE_MONTH)
            val subscriptionThreeMonths: Subscription = availableSubscriptions.getSubscription(SubscDuration.THREE_MONTHS)
            val subscriptionSixMonths: Subscription = availableSubscriptions.getSubscription(SubscDuration.SIX_MONTHS)

            billingProView.monthlySubscription.bindSubscription(subscriptionMonth)
            billingProView.threeMonthsSubscription.bindSubscription(subscriptionThreeMonths)
            billingProView.sixMonthsSubscription.bindSubscription(subscriptionSixMonths)

            // Picks the entry that SubscriptionComparator ranks lowest among all durations in the
            // offer; Collections.min throws if the map has no entries.
            val lowestAvailableSubscription: Subscription = Collections.min(availableSubscriptions.byDuration.values, SubscriptionComparator())
            val duration: SubscDuration? = lowestAvailableSubscription.duration

            // For a known duration exactly one check icon shows; for example, THREE_MONTHS shows
            // only the middle one. A null or other duration turns on the six-month icon and leaves
            // the other two as they were.
            when (duration) {
                SubscDuration.ONE_MONTH -> {
                    billingProView.monthlySubscription.setCheckIconVisible(true)
                    billingProView.threeMonthsSubscription.setCheckIconVisible(false)
                    billingProView.sixMonthsSubscription.setCheckIconVisible(false)
                }
                SubscDuration.THREE_MONTHS -> {
                    billingProView.monthlySubscription.setCheckIconVisible(false)
                    billingProView.threeMonthsSubscription.setCheckIconVisible(true)
                    billingProView.sixMonthsSubscription.setCheckIconVisible(false)
                }
                SubscDuration.SIX_MONTHS -> {
                    billingProView.monthlySubscription.setCheckIconVisible(false)
                    billingProView.threeMonthsSubscription.setCheckIconVisible(false)
                    billingProView.sixMonthsSubscription.setCheckIconVisible(true)
                }
                else -> {
                    billingProView.sixMonthsSubscription.setCheckIconVisible(true)
                }
            }
        }
        // Each duration in the emitted set gets its button recoloured and made unclickable.
        viewModel.availableDurations.observe(this) { purchasedSubscriptions: Set<SubscDuration> ->
            purchasedSubscriptions.forEach { duration: SubscDuration -> resetSubscriptionButton(duration) }
        }
        viewModel.promoApplied.observe(this) { applied: Boolean ->
            val drawable = promoCodeInputView.endIconDrawable
            if (drawable is Animatable) {
                drawable.stop()
                promoCodeInputView.endIconMode = END_ICON_NONE
                promoCodeInputView.endIconDrawable = null
            }
            // Success scrolls to the subscription block; failure sets the promo error text and
            // scrolls to the input instead.
            val scrollView: ScrollView = requireView().findViewById(R.id.billingScrollView)
            if (applied) {
                scrollView.scrollTo(0, billingProView.top)
            } else {
                promoCodeInputView.error = resources.getString(R.string.billing_message_promo_code)
                scrollView.scrollTo(0, promoCodeInputView.top)
            }
        }

        // Runs on every onCreate, including after recreation, so the offer is requested again each
        // time.
        viewModel.loadAllSubscription()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.fragment_billing, container, false)
        billingProView = view.findViewById(R.id.billingPro)

        val rateUsView: RateUsView = view.findViewById(R.id.rateUsView)
        rateUsView.setOnRateClickListener { appMarketUrl: String ->
            val sendFeedbackDialog = SendFeedbackDialog()
            sendFeedbackDialog.arguments = bundleOf("target" to appMarketUrl, "view_type" to 0)
            sendFeedbackDialog.showDialog(parentFragmentManager)
        }

        billingProView.setOnRequestSubscriptionListener { duration: SubscDuration ->
            val activity: FragmentActivity = requireActivity()
            // A fresh LiveData per tap carries this purchase's outcome; observing with
            // viewLifecycleOwner drops the observer when the view is destroyed.
            val purchaseResult: MutableLiveData<ConsumablePurchase?> = MutableLiveData()
            viewModel.startSubscriptionPurchase(duration, activity, purchaseResult)
            purchaseResult.observe(viewLifecycleOwner) {
                // The value itself is not read, so any value posted, null included, resets the
                // button and shows the thank-you dialog.
                resetSubscriptionButton(duration)
                val messageDialogFragment = MessageDialogFragment()
                messageDialogFragment.arguments = bundleOf(
                    "header" to R.string.billing_message_title,
                    "body" to R.string.billing_message_thank
                )
                // On dismiss, the premiumDialogDisplay flag is stored as false in the private
                // preferences file.
                messageDialogFragment.dismissCallback = {
                    val context: Context = requireContext()
                    val sharedPreferences: SharedPreferences = context.getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE)
                    sharedPreferences.edit().putBoolean("premiumDialogDisplay", false).apply()
                }
                messageDialogFragment.show(parentFragmentManager, MessageDialogFragment::class.java.simpleName)
            }
        }
        promoCodeInputView = view.findViewById(R.id.promoCodeTextInputLayout)
        view.findViewById<Button>(R.id.promoCodeBtn).setOnClickListener(PromoCodeClickListener(this))
        return view
    }

    /**
     * Restores the button's text colours and removes its click listener, so BillingProView.onClick
     * no longer fires for that duration; a duration outside the three known ones is ignored.
     */
    fun resetSubscriptionButton(duration: SubscDuration) {
        when (duration) {
            SubscDuration.ONE_MONTH -> {
                billingProView.monthlySubscription.applyTextColors()
                billingProView.monthlySubscription.setOnClickListener(null)
            }
            SubscDuration.THREE_MONTHS -> {
                billingProView.threeMonthsSubscription.applyTextColors()
                billingProView.threeMonthsSubscription.setOnClickListener(null)
            }
            SubscDuration.SIX_MONTHS -> {
                billingProView.sixMonthsSubscription.applyTextColors()
                billingProView.sixMonthsSubscription.setOnClickListener(null)
            }
            else -> Unit
        }
    }

    /**
     * Called with the results that BillingActivity forwards to its fragments.
     */
    @Deprecated(message = "Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        viewModel.coordinator.billingClient
    }
}
