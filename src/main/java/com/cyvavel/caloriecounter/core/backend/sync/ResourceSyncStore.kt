/*
 * Declares the storage a sync works against: keys, lists of pending and failed items, and records
 * of synced, removed, done or stored results.
 */
package com.cyvavel.caloriecounter.core.backend.sync

interface ResourceSyncStore<ID, T> {

    fun saveSynced(item: T, remoteId: String)

    fun keys(): List<String>

    fun pendingItems(): ArrayList<T>

    fun failedItems(): ArrayList<T>

    fun removeItem(userResourceType: String)

    fun markDone(userResourceType: String)

    fun storeResult(userResourceId: ID, userResourceType: String)
}
