package com.cyvavel.caloriecounter.core.backend

import com.google.gson.annotations.SerializedName

/**
 * The envelope every JSON answer of the backend comes in: `{"data": <T or null>, "error": ...}`.
 */
class BackendResponseBDTO<T>(
    @SerializedName("data") val data: T?,
    @SerializedName("error") val error: BackendErrorBDTO?
)
