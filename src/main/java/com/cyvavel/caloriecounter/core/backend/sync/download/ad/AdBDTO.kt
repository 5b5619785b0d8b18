/*
 * Holds one ad record from the backend as a syncable resource. It carries display text, image and
 * target links, targeting fields, an active flag and an optional validity window. remoteId,
 * deleted and updatedOn fulfil SyncableResourceBDTO, so the generic download workflow can route
 * it.
 */
package com.cyvavel.caloriecounter.core.backend.sync.download.ad

import com.google.firebase.database.IgnoreExtraProperties
import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncableResourceBDTO
import com.google.gson.annotations.SerializedName as b_2
import java.time.ZonedDateTime

/**
 * Firebase mapping ignores backend properties not listed here. Each Gson name sits on the backing
 * field and equals the property name, so JSON keys must match these names exactly.
 */
@IgnoreExtraProperties
public class AdBDTO(
      @field:b_2("weight") public var weight: Int,
      @field:b_2("customAction") public var customAction: Int?,
      @field:b_2("title") public val title: String?,
      @field:b_2("description") public val description: String?,
      @field:b_2("promoText") public val promoText: String?,
      @field:b_2("code") public val code: String?,
      @field:b_2("callToAction") public val callToAction: String?,
      @field:b_2("logoUrl") public val logoUrl: String?,
      @field:b_2("imgUrl") public var imgUrl: String?,
      @field:b_2("billingPlatform") public val billingPlatform: Int?,
      @field:b_2("targetUrl") public var targetUrl: String?,
      @field:b_2("language") public val language: String?,
      @field:b_2("gender") public val gender: String?,
      @field:b_2("active") public val active: Boolean,
      @field:b_2("startDate") public var startDate: ZonedDateTime?,
      @field:b_2("endDate") public var endDate: ZonedDateTime?,
      @field:b_2("remoteId") override var remoteId: String?,
      @field:b_2("deleted") override var deleted: Boolean,
      @field:b_2("updatedOn") override var updatedOn: ZonedDateTime?,
) : SyncableResourceBDTO
