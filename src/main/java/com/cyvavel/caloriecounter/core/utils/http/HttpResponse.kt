/*
 * Wraps an OkHttp response and turns its body into a typed object with Gson. It raises
 * HttpException with the method and URL when the body is missing or is not valid JSON for the
 * type.
 */
package com.cyvavel.caloriecounter.core.utils.http

import com.google.gson.reflect.TypeToken
import okhttp3.Response
import serialization.Json

class HttpResponse(val response: Response) {
    var rawBody: ByteArray? = null
    val hasBody: Boolean = response.body != null

    fun <T> asJson(type: TypeToken<T>?): T? {
        val request = response.request
        val body = response.body
        if (body == null) {
            throw HttpException(buildString {
                append("Did not receive any response body from: ").append(request.method)
                append(" ").append(request.url)
            })
        }
        // When rawBody is set, it is read instead of the stream, because body.string() consumes
        // the stream and the stream can be read only once.
        val bodyString =
            if (rawBody != null) String(rawBody!!)
            else body.string()
        try {
            return Json.gson.fromJson<T>(bodyString, type!!.type)
        } catch (e: Exception) {
            throw HttpException(buildString {
                append("Could not deserialize the response body as json from: ").append(request.method)
                append(" ").append(request.url)
                append(". Actual response: ").append(bodyString)
            }, e)
        }
    }
}
