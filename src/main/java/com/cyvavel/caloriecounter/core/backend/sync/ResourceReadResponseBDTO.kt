/*
 * One page of resource results; hasNext tells whether another page follows.
 */
package com.cyvavel.caloriecounter.core.backend.sync

data class ResourceReadResponseBDTO<T>(

    @com.google.gson.annotations.SerializedName("results")
    val results: List<T>,

    @com.google.gson.annotations.SerializedName("hasNext")
    val hasNext: Boolean
)
