/*
 * Holds the purchase coordinator and two live values for the premium page: whether a subscription
 * inventory loaded, and the subscription product whose price is shown. Both start with no value.
 */
package com.cyvavel.caloriecounter.ui.date.home.drill

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyvavel.caloriecounter.core.billing.PurchaseCoordinator
import com.cyvavel.caloriecounter.core.billing.SubscriptionProduct

class FoodNutrientPremiumViewModel constructor(val purchaseCoordinator: PurchaseCoordinator): ViewModel() {
    val premiumStatus = MutableLiveData<Boolean>()
    val subscriptionDetails = MutableLiveData<SubscriptionProduct>()
}
