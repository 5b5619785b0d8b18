/*
 * Gson request body that sends one property value under the key property.
 */
package com.cyvavel.caloriecounter.core.backend.sync

data class PropertyWriteRequestBDTO<T>(@com.google.gson.annotations.SerializedName("property") private val property: T)
