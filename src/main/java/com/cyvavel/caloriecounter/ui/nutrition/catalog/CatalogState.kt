package com.cyvavel.caloriecounter.ui.nutrition.catalog

/** Whether the last food preview was closed through its confirm button. */
object CatalogState {
    @JvmField
    var wasCanceled = false
}
