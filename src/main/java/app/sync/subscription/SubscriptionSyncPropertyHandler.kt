/*
 * Maps the subscription sync property between the local premium flag and its remote DTO. saveLocal
 * writes the remote isSubscribed value into preference storage. createDto reads the stored premium
 * value and stamps it with the sync time it is given. The remote path is built per user; for
 * example, uid "u1" gives "/app/v1/sync/u1/properties/subscription-status".
 */
package app.sync.subscription

import com.cyvavel.caloriecounter.core.backend.sync.properties.SyncablePropertyBDTO
import com.cyvavel.caloriecounter.core.backend.sync.properties.SyncProperty
import com.cyvavel.caloriecounter.core.backend.sync.properties.subscription.SubscriptionSyncPropertyBDTO
import com.cyvavel.caloriecounter.core.persistance.pref.user.PreferencesProfileStorage
import java.time.ZonedDateTime

class SubscriptionSyncPropertyHandler(private val store: PreferencesProfileStorage) : SyncProperty<SubscriptionSyncPropertyBDTO> {

    override fun getPropertyClass(): Class<SubscriptionSyncPropertyBDTO> {
        return SubscriptionSyncPropertyBDTO::class.java
    }

    override fun toRemotePath(uid: String): String {
        return "/app/v1/sync/$uid/properties/subscription-status"
    }

    override fun saveLocal(bdto: SubscriptionSyncPropertyBDTO) {
        val subscriptionBdto = bdto as SubscriptionSyncPropertyBDTO
        store.setPremium(subscriptionBdto.isSubscribed)
    }

    override fun createDto(lastSync: ZonedDateTime): SubscriptionSyncPropertyBDTO {
        return SubscriptionSyncPropertyBDTO(
            isSubscribed = store.premiumValue,
            updatedOn = lastSync
        )
    }
}
