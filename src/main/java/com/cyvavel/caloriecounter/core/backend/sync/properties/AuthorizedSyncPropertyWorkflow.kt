/*
 * Reconciles each local property with its backend copy for one user. It fetches the remote value
 * and pushes the local DTO when none exists. When the remote copy is strictly newer it is adopted
 * locally; otherwise the local DTO is pushed only when the two serialize to different JSON.
 * Properties are handled one at a time in list order, and each is awaited before the next.
 */
package com.cyvavel.caloriecounter.core.backend.sync.properties

import serialization.Json
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import java.time.ZonedDateTime

class AuthorizedSyncPropertyWorkflow(private val client: BackendPropertySyncClient) {

    private val gson = Json.gson

    suspend fun syncAllProperties(
        userId: String,
        dtoTime: ZonedDateTime,
        updateProductionTime: ZonedDateTime,
        properties: ArrayList<SyncProperty<*>>
    ) {
        for (entry in properties) {
            // Each property is handled with its own DTO type; the list itself is heterogeneous.
            @Suppress("UNCHECKED_CAST")
            val property = entry as SyncProperty<SyncablePropertyBDTO>

            val remoteOptional = client.fetch(userId = userId, property = property)
            logEvent("Downloaded", property)

            // The local DTO is stamped with dtoTime, which the newness check compares against,
            // while update stamps the pushed copy with updateProductionTime instead.
            val dto = property.createDto(dtoTime)
            if (!remoteOptional.isPresent) {
                client.update(userId = userId, bdto = dto, updatedOn = updateProductionTime, property = property)
                logEvent("Pushed", property)
            } else {
                val remote = remoteOptional.get()
                // A strictly later remote copy wins, so an equal timestamp falls through to the
                // JSON comparison below.
                if (remote.isNewerThan(dto)) {
                    property.saveLocal(remote)
                } else {
                    val dtoJson = gson.toJson(dto)
                    val remoteJson = gson.toJson(remote)
                    if (dtoJson != remoteJson) {
                        client.update(
                            userId = userId,
                            bdto = dto,
                            property = property,
                            updatedOn = updateProductionTime
                        )
                        logEvent("Updated", property)
                    } else {
                        logEvent("Skipping", property)
                    }
                }
            }
        }
    }

    private fun logEvent(action: String, property: SyncProperty<*>) {
        Logger.debugTagged("CalorieCounterSync", "${action} ${property.getPropertyClass()} property")
    }
}
