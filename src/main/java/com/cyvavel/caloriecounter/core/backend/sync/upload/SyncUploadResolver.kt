package com.cyvavel.caloriecounter.core.backend.sync.upload

import com.google.common.base.Optional

/**
 * Contains data that is to be uploaded by sync with the backend.
 * Notifies Resolver when data is uploaded.
 */
interface SyncUploadResolver<out T: SyncableUploadBDTO> {

	// Returns an Optional holding the resource to upload
	suspend fun resolve(): Optional<out T>
	val syncType: SyncUploadUserResourceType
	/**
	 * Called only after a successful save, and never when resolve gave nothing.
	 */
	suspend fun notifyResourceUploaded()
}
