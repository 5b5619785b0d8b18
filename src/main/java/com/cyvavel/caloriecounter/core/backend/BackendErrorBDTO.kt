package com.cyvavel.caloriecounter.core.backend

import com.google.gson.annotations.SerializedName

/**
 * An error the backend answers with: [code] is the HTTP status it goes with. Errors made on this
 * side for an answer that could not be read have code [UNKNOWN_ERROR_CODE] and keep the answer's
 * correlation id.
 */
class BackendErrorBDTO(
    @SerializedName("code") val code: Int,
    @SerializedName("message") val message: String
) {
    @Transient
    var correlationId: String? = null

    fun toBackendException(): Exception = Exception(toString())

    override fun toString(): String =
        "BackendError(code=$code, message=$message" + (correlationId?.let { ", correlationId=$it" } ?: "") + ")"

    companion object {
        const val UNKNOWN_ERROR_CODE = -1

        fun createUnknownError(message: String, correlationId: String): BackendErrorBDTO =
            BackendErrorBDTO(UNKNOWN_ERROR_CODE, message).also { it.correlationId = correlationId }
    }
}
