/*
 * Gson wrapper for the backend's list of subscription offers.
 */
package com.cyvavel.caloriecounter.core.backend.promo

import com.google.gson.annotations.SerializedName as b_2

class PromoOffersResultBDTO(@b_2("subscriptions") val subscriptions: MutableList<PromoOfferBDTO>)
