/*
 * Adapts a SyncProperty to the generic backend client by resolving its per-user remote path and
 * class for reads and writes. A missing remote value comes back as an absent Optional rather than
 * null.
 */
package com.cyvavel.caloriecounter.core.backend.sync.properties

import com.google.common.base.Optional
import com.cyvavel.caloriecounter.core.backend.sync.BackendSyncClient
import com.cyvavel.caloriecounter.core.backend.sync.PropertyWriteRequestBDTO
import java.time.ZonedDateTime

class BackendPropertySyncClient(private val syncClient: BackendSyncClient) {

    suspend fun <T : SyncablePropertyBDTO> fetch(userId: String, property: SyncProperty<T>): Optional<T> {
        return Optional.fromNullable(
            syncClient.fetchUserProperty(
                path = property.toRemotePath(userId),
                clazz = property.getPropertyClass()
            )
        )
    }

    suspend fun <T : SyncablePropertyBDTO> update(
        userId: String,
        bdto: T,
        updatedOn: ZonedDateTime,
        property: SyncProperty<T>
    ) {
        // Keeps the DTO's own stamp so the caller's object is unchanged once the write finishes.
        val currentTime = bdto.updatedOn


        val payload = PropertyWriteRequestBDTO<T>(bdto)
        try {
            bdto.updatedOn = updatedOn
            syncClient.saveUserProperty(
                path = property.toRemotePath(userId),
                request = payload,
                clazz = property.getPropertyClass()
            )
        } finally {
            // This runs even when the save throws, so the temporary stamp never stays on the DTO.
            bdto.updatedOn = currentTime
        }
    }
}
