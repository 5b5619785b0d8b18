/*
 * Serves as both the download source and the writer for ad records, so one instance can fill both
 * halves of a workflow pair. Saving maps each record into a DiscountCode in the local store and
 * shifts its dates by a server clock offset fetched once per instance. Deleting removes a code by
 * its remote id.
 */
package com.cyvavel.caloriecounter.core.backend.sync.download.ad

import app.discount.DiscountCode
import app.discount.DiscountCodeDao
import app.promo.sql.PromoAdRepository
import com.cyvavel.caloriecounter.core.backend.sync.download.DownloadResourceSource
import com.cyvavel.caloriecounter.core.backend.sync.download.DownloadResourceWriter
import com.cyvavel.caloriecounter.core.backend.sync.download.SyncPublicDownloadResourceType
import com.cyvavel.caloriecounter.core.persistance.firebase.FirebaseServerClock
import com.cyvavel.caloriecounter.core.utils.language.Language
import com.cyvavel.caloriecounter.core.utils.zonedDateTimeToEpochMillis

public class AdDownloadBDTOPublicResourceResolver(
      promoAdRepository: PromoAdRepository,
      private val serverClock: FirebaseServerClock,
) :
      DownloadResourceSource<AdBDTO>,
      DownloadResourceWriter<AdBDTO> {
  /**
   * Within this class the promo repository is used only through its DiscountCodeDao view.
   */
  private val adStore: DiscountCodeDao = promoAdRepository
  /**
   * Null until the first save fetches the offset, which is then reused without asking the server
   * clock again.
   */
  private var cachedTimeOffset: Long? = null

  override val resourceType: SyncPublicDownloadResourceType
    get() = SyncPublicDownloadResourceType.AdResource

  override suspend fun deleteRemote(remoteId: String) {
    adStore.deleteDiscountCode(remoteId)
  }

    override fun type(): Class<AdBDTO> {
      return AdBDTO::class.java
    }

  private suspend fun getTimeOffset(): Long {
    return if (cachedTimeOffset == null) {
      val timeOffset = serverClock.fetchServerTimeOffsetMillis()
      cachedTimeOffset = timeOffset
      timeOffset
    } else {
      cachedTimeOffset!!
    }
  }

  /**
   * The record's remoteId becomes the row id and must be non-null. imgUrl is stored as bannerUrl,
   * and language text is parsed into Language.
   */
  override suspend fun save(entity: AdBDTO) {
    val timeOffset = getTimeOffset()
        adStore.insertDiscountCode(
              DiscountCode(
                    id = entity.remoteId!!,
                    weight = entity.weight,
                    customAction = entity.customAction,
                    promoText = entity.promoText,
                    code = entity.code,
                    title = entity.title,
                    description = entity.description,
                    callToAction = entity.callToAction,
                    logoUrl = entity.logoUrl,
                    bannerUrl = entity.imgUrl,
                    targetUrl = entity.targetUrl,
                    language = entity.language?.let { Language.parse(it) },
                    gender = entity.gender,
                    billingPlatform = entity.billingPlatform,
                    active = entity.active,
                    startDate =
                          entity.startDate?.let {
                            // Dates become epoch millis plus the offset: a start at 1,000,000 ms
                            // with offset 250 stores 1,000,250. A missing start stores 0 and a
                            // missing end stores Long.MAX_VALUE, the widest possible bounds.
                            timeOffset + it.zonedDateTimeToEpochMillis()
                          } ?: 0L,
                    endDate =
                          entity.endDate?.let {
                            timeOffset + it.zonedDateTimeToEpochMillis()
                          } ?: Long.MAX_VALUE,
                    ),
              )
  }
}
