package com.cyvavel.caloriecounter.core.backend.sync

/**
 * Where a server sync stands; [value] is what the sync preferences store. The constants are
 * ordered by how much they matter to show: a sync in progress beats a failed one, which beats a
 * completed one, which beats one that never ran.
 */
enum class SyncStatus(val value: Int) {
    NEVER(0),
    COMPLETE(1),
    FAILED(2),
    IN_PROGRESS(3);

    /**
     * The status to show for two syncs together (the authorized and the unauthorized one).
     */
    fun merge(other: SyncStatus): SyncStatus = if (other.ordinal > ordinal) other else this
}
