package com.cyvavel.caloriecounter.core.backend.sync.download

/**
 * The public resources every install downloads; [key] prefixes their sync-state preferences and
 * [path] is where the backend serves them.
 */
enum class SyncPublicDownloadResourceType(val key: String, val path: String) {
    FoodResource("public_foods", "/app/v1/public/foods"),
    AdResource("public_ads", "/app/v1/public/ads")
}
