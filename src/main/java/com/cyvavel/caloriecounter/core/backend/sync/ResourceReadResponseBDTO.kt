package com.cyvavel.caloriecounter.core.backend.sync

/**
 * results holds this response's items. hasNext is true when more remain to be read.
 */
data class ResourceReadResponseBDTO<T>(

    @w3.b_2("results")
    val results: List<T>,

    @w3.b_2("hasNext")
    val hasNext: Boolean
)
