/*
 * Gives the backend resource type used to build paths, and the class passed for deserializing
 * results.
 */
package com.cyvavel.caloriecounter.core.backend.sync.resources

interface ResourceTypeDescriptor<T : SyncableResourceBDTO> {
  fun getResourceType(): SyncUserResourceType
  fun type(): Class<T>
}
