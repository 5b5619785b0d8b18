package com.cyvavel.caloriecounter.core.backend.sync.upload

/**
 * The one-way uploads of a signed-in user; [syncPath] is the last path segment of the upload.
 */
enum class SyncUploadUserResourceType(val syncPath: String) {
    NotificationToken("notification-token");

    fun thisUsersUploadStorage(uid: String): String = "/app/v1/sync/$uid/uploads/$syncPath"
}
