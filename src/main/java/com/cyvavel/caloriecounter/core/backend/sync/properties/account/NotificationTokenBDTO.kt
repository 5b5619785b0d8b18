/*
 * Carries a push notification token for sync upload, with an optional updatedOn time; Gson writes
 * both fields under their annotated JSON names.
 */
package com.cyvavel.caloriecounter.core.backend.sync.properties.account

import com.cyvavel.caloriecounter.core.backend.sync.upload.SyncableUploadBDTO
import com.google.gson.annotations.SerializedName as b_2
import java.time.ZonedDateTime

class NotificationTokenBDTO(@field:b_2("token") val token: String,
                            @field:b_2("updatedOn") override var updatedOn: ZonedDateTime?) : SyncableUploadBDTO
