/*
 * Combines local storage with a type description, so one object can drive a resource's sync.
 */
package com.cyvavel.caloriecounter.core.backend.sync.resources

interface ResourceSyncTarget<T : SyncableResourceBDTO> : ResourceStore<T>, ResourceTypeDescriptor<T>
