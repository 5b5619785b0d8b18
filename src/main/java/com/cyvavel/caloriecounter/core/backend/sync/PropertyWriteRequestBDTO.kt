package com.cyvavel.caloriecounter.core.backend.sync

/**
 * Wraps a single property value of type T for a write request.
 */
data class PropertyWriteRequestBDTO<T>(@w3.b_2("property") private val property: T)
