/*
 * Holds the account's display name and optional photo URL for the social-account sync property.
 * SocialAccountSyncPropertyResolver leaves photoUrl null when the photo cannot be fetched.
 */
package com.cyvavel.caloriecounter.core.backend.sync.properties.account

import com.cyvavel.caloriecounter.core.backend.sync.properties.SyncablePropertyBDTO
import com.google.gson.annotations.SerializedName as b_2
import java.time.ZonedDateTime

class SocialAccountInfoSyncPropertyBDTO(@field:b_2("name") val name: String,
                                        @field:b_2("photoUrl") val photoUrl: String?,
                                        @field:b_2("updatedOn") override var updatedOn: ZonedDateTime?) : SyncablePropertyBDTO
