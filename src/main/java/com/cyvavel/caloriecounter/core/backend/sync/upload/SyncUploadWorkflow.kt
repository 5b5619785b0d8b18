/*
 * Uploads each resolver's pending resource in list order, stamping it with the shared updatedOn
 * time, saving it to the user's upload path through the sync client, then notifying that resolver.
 */
package com.cyvavel.caloriecounter.core.backend.sync.upload

import com.google.common.base.Optional
import com.cyvavel.caloriecounter.core.backend.sync.BackendSyncClient
import com.cyvavel.caloriecounter.core.backend.sync.PropertyWriteRequestBDTO
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import java.time.ZonedDateTime

/**
 * Uploads data from a resolver involved in upload.
 */
class SyncUploadWorkflow(
	private val syncClients: BackendSyncClient
) {

	suspend fun syncUploads(
		userId: String,
		updatedOn: ZonedDateTime,
		resolvers: List<SyncUploadResolver<*>>
	) {
		resolvers.forEach { resolver ->

			// resolving items
			@Suppress("UNCHECKED_CAST")
			val toUpload = resolver.resolve() as Optional<SyncableUploadBDTO>
			Logger.debugTagged("CalorieCounterSync", "Uploading ${resolver.syncType.syncPath} resources: ${toUpload.transform { _ -> 1 }.or(0)}")

			if (toUpload.isPresent) {
				val resource = toUpload.get()

				syncClients.saveUploadResource(resolver.syncType.thisUsersUploadStorage(
					userId
				), PropertyWriteRequestBDTO(resource.apply {
					this.updatedOn = updatedOn
				}))

				// Runs only after saveUploadResource returns; if the save throws, this resolver is
				// not notified and later resolvers are skipped.
				resolver.notifyResourceUploaded()
			}
		}
	}
}
