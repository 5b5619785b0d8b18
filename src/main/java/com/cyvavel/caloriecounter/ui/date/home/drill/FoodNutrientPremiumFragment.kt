/*
 * Shows a teaser page for premium nutrient details, with a starting price and a button that opens
 * billing. onCreate builds a view model around the application's purchase coordinator and observes
 * its two live values. onResume loads the subscription inventory in the view model's scope and
 * fills those values, and the observers then show or hide the price labels and format the intro
 * price. The observers use the fragment as lifecycle owner, so they deliver only while it is
 * started, which comes after onViewCreated has set the label fields.
 */
package com.cyvavel.caloriecounter.ui.date.home.drill

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.billing.inventory.EligibleSubscription
import billing.SubscriptionComparator
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.ui.billing.BillingActivity
import com.cyvavel.caloriecounter.ui.billing.SubscriptionButton
import java.util.Collections
import kotlin.jvm.internal.FunctionAdapter
import kotlinx.coroutines.launch

class FoodNutrientPremiumFragment : Fragment() {
    lateinit var priceTv: TextView
    lateinit var priceStartingForTv: TextView
    lateinit var perMonthTV: TextView
    lateinit var viewModel: FoodNutrientPremiumViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val purchaseCoordinator =
            CalorieApplication.getInstance(requireActivity()).getPurchaseCoordinator()
        // The view model is built directly rather than through a provider, so each fragment
        // instance gets its own.
        viewModel = FoodNutrientPremiumViewModel(purchaseCoordinator)
        viewModel.premiumStatus.observe(this, ChangeObserver { isPremium ->
            val goneStatus = if (isPremium) View.VISIBLE else View.INVISIBLE
            priceStartingForTv.visibility = goneStatus
            priceTv.visibility = goneStatus
            perMonthTV.visibility = goneStatus
        })
        viewModel.subscriptionDetails.observe(this, ChangeObserver { subscriptionProduct ->
            val introPrice = subscriptionProduct.introPrice ?: return@ChangeObserver
            SubscriptionButton.PriceFormatter.formatPrice(
                priceTv, introPrice, subscriptionProduct.title
            )
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_nutrient_premium, container, false)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the status and price are reloaded each time the page returns.
        viewModel.viewModelScope.launch {
            val subscriptionInventory = viewModel.purchaseCoordinator
                .loadFullSubscriptionInventory()
            // The premium status value here means only that an inventory loaded, and it drives the
            // labels' visibility.
            viewModel.premiumStatus.value = subscriptionInventory.isPresent
            if (subscriptionInventory.isPresent) {
                val subscriptions = subscriptionInventory.get()
                // Picks the minimum of the eligible subscriptions under SubscriptionComparator's
                // ordering. Collections.min throws NoSuchElementException if that collection is
                // empty.
                val cheapestSubscriptionForUser = Collections.min(
                    subscriptions.eligibleSubscriptions().byDuration.values,
                    SubscriptionComparator()
                ) as EligibleSubscription
                val subscriptionProduct = cheapestSubscriptionForUser.effectiveSubscription()
                viewModel.subscriptionDetails.value = subscriptionProduct
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        priceStartingForTv = view.findViewById(R.id.food_nutrient_premium_all_products)
        priceTv = view.findViewById(R.id.price)
        perMonthTV = view.findViewById(R.id.per_month)
        view.findViewById<Button>(R.id.button_click_to_benefits).setOnClickListener { BillingActivity.ActivityLauncher.start(requireContext()) }
    }

    /**
     * Wraps a lambda as a LiveData Observer, and its equality and hash code both follow the
     * wrapped function, so two wrappers of the same function compare equal.
     */
    internal class ChangeObserver<T>(private val function: (T) -> Unit) : Observer<T>,
        FunctionAdapter {

        override fun onChanged(value: T) {
            function.invoke(value)
        }

        override fun equals(other: Any?): Boolean {
            return other is Observer<*> && other is FunctionAdapter && function == other.getFunctionDelegate()
        }

        override fun hashCode(): Int {
            return function.hashCode()
        }

        override fun getFunctionDelegate(): Function<*> {
            return function
        }
    }
}
