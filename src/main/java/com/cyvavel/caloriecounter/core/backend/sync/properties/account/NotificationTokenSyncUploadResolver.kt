/*
 * Decides whether the stored push token must be uploaded during sync. resolve reads the token from
 * PersistentAccountStorage and returns a DTO only when a token exists and its state is NOT_SYNCED.
 * In every other case it returns absent, so nothing is sent. After the upload,
 * notifyResourceUploaded writes a marker string into the same preferences editor.
 */
package com.cyvavel.caloriecounter.core.backend.sync.properties.account

import com.google.common.base.Optional
import com.cyvavel.caloriecounter.core.backend.sync.upload.SyncUploadResolver
import com.cyvavel.caloriecounter.core.backend.sync.upload.SyncUploadUserResourceType
import com.cyvavel.caloriecounter.core.persistance.pref.user.NotificationToken
import com.cyvavel.caloriecounter.core.persistance.pref.user.PersistentAccountStorage
import javax.inject.Inject

class NotificationTokenSyncUploadResolver @Inject constructor(private val preferences: PersistentAccountStorage) : SyncUploadResolver<NotificationTokenBDTO> {

    override suspend fun resolve(): Optional<NotificationTokenBDTO> {
        val tokenOpt = preferences.getPushToken()

        if (!tokenOpt.isPresent) {
            return Optional.absent()
        }

        val notificationToken = tokenOpt.get()

        if (NotificationToken.State.NOT_SYNCED == notificationToken.state) {
            // updatedOn is left null here, so the uploaded DTO carries no timestamp.
            return Optional.of(NotificationTokenBDTO(notificationToken.token, null))
        }

        return Optional.absent()
    }

    override val syncType get() = run {
        SyncUploadUserResourceType.NotificationToken
    }

    override suspend fun notifyResourceUploaded() {
        preferences.getEditor().putString(LAST_SYNC_TIME_MARKER, "SYNCED").apply()
    }

    companion object {

        private val LAST_SYNC_TIME_MARKER = "notfTknSyncTime"
    }
}
