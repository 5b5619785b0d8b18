package com.cyvavel.caloriecounter.core.backend.sync.resources

/**
 * The per-user resources that are synced with the backend; [key] prefixes each one's sync-state
 * preferences (`<key>_lastSync`, `<key>_offset`, `<key>_chunk`).
 */
enum class SyncUserResourceType(val key: String) {
    CONSUMPTION("consumption"),
    RECIPES("recipes"),
    WEIGHT("weight"),
    PURCHASE("purchase"),
    WATER("water")
}
