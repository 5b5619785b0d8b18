package com.cyvavel.caloriecounter.core.backend

import com.cyvavel.caloriecounter.core.utils.http.HttpResponse
import util.getCorrelationId

/**
 * The outcome of one backend call: the envelope's data or its error, with the HTTP response they
 * came in. A call is successful when it carries no error.
 */
class BackendResult<T>(val data: T?, val error: BackendErrorBDTO?, val response: HttpResponse) {
    val statusCode: Int get() = response.response.code

    val correlationId: String get() = response.getCorrelationId()

    val isSuccessful: Boolean get() = error == null
}
