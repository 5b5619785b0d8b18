package com.cyvavel.caloriecounter.core.backend.sync.resources

/**
 * The per-user resources that are synced with the backend; [key] prefixes each one's sync-state
 * preferences (`<key>_lastSync`, `<key>_offset`, `<key>_chunk`), [segment] names it in the
 * backend's paths.
 */
enum class SyncUserResourceType(val key: String, private val segment: String) {
    CONSUMPTION("consumption", "consumptions"),
    RECIPES("recipes", "recipes"),
    WEIGHT("weight", "weights"),
    PURCHASE("purchase", "purchases"),
    WATER("water", "water");

    /** Where this user's resources of this type are read (GET) and updated (PUT). */
    fun pathFor(uid: String): String = "/app/v1/sync/$uid/resources/$segment"

    /** Where this user's new resources of this type are created (POST). */
    fun toUserPersonalResourceType(uid: String): String = pathFor(uid)

    /** Where this user's resources of this type are soft-deleted (POST). */
    fun toUserResourceDeleteType(uid: String): String = pathFor(uid) + "/delete"
}
