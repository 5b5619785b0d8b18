/*
 * Gson response that wraps one property of type T, read through property().
 */
package com.cyvavel.caloriecounter.core.backend.sync

data class PropertyReadResponseBDTO<T>(@com.google.gson.annotations.SerializedName("property")
                                            private val property: T) {

    fun property() : T = property
}
