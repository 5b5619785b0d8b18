/*
 * Gson shape of the backend's promo-code reply: its subscription list.
 */
package com.cyvavel.caloriecounter.ui.billing

import com.google.gson.annotations.SerializedName as b_2

data class PromoCodeResolutionDTO(@field:b_2("subscriptions") val subscriptions: List<PromoSubscriptionDTO>)
