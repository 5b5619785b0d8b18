package com.cyvavel.caloriecounter.core.backend.sync.upload

import java.time.ZonedDateTime

/**
 * Contains generic info about data that is to be uploaded.
 */
interface SyncableUploadBDTO {
	/**
	 * SyncUploadWorkflow overwrites this with the sync timestamp just before upload.
	 */
	var updatedOn: ZonedDateTime?
}
