/*
 * Carries the user's subscription flag as a sync property with an optional updatedOn timestamp,
 * serialized under the JSON names isSubscribed and updatedOn.
 */
package com.cyvavel.caloriecounter.core.backend.sync.properties.subscription

import com.cyvavel.caloriecounter.core.backend.sync.properties.SyncablePropertyBDTO
import com.google.gson.annotations.SerializedName as b_2
import java.time.ZonedDateTime

class SubscriptionSyncPropertyBDTO(@field:b_2("isSubscribed") val isSubscribed: Boolean,
                                   @field:b_2("updatedOn") override var updatedOn: ZonedDateTime?) : SyncablePropertyBDTO
