/*
 * Sends JSON requests to one fixed host and port through OkHttp and suspends the calling coroutine
 * until the reply arrives. get, post and put each build a Request with newRequest, add their
 * method, headers and body, and hand it to execute. execute resumes with any response, whatever
 * its status, so status checks fall to the caller, who also owns the returned response and must
 * close it.
 */
package com.cyvavel.caloriecounter.core.utils.http

import com.cyvavel.caloriecounter.core.backend.sync.resources.BulkWriteResourceRequestBDTO
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import serialization.Json

class HttpClient(
    private val baseUrl: String,
    private val port: Int,
    private val client: OkHttpClient
) {

    suspend fun get(path: String, query: Map<String, String>?): HttpResponse {
        val request = newRequest(path, query, null)
            .header("Accept", "application/json")
            .method("GET", null)
            .build()
        return execute(request)
    }

    /**
     * Caller headers go in first via addHeader, and the later header() calls replace any caller
     * Content-Type or Accept with application/json.
     */
    suspend fun post(path: String, body: Any, headers: Map<String, String>? = null): HttpResponse {
        val request = newRequest(path, null, headers)
            .header("Content-Type", "application/json")
            .header("Accept", "application/json")
            .method("POST", Json.gson.toJson(body).toRequestBody(Json.mediaType))
            .build()
        return execute(request)
    }

    suspend fun put(path: String, dto: BulkWriteResourceRequestBDTO<*>?): HttpResponse {
        // OkHttp rejects a PUT without a body, so a null dto sends an empty body with no media
        // type and no Content-Type header.
        val request = if (dto == null) {
            newRequest(path, null, null)
                .method("PUT", "".toRequestBody(null))
                .header("Accept", "application/json")
                .build()
        } else {
            newRequest(path, null, null)
                .method("PUT", Json.gson.toJson(dto).toRequestBody(Json.mediaType))
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .build()
        }
        return execute(request)
    }

    suspend fun execute(request: Request): HttpResponse = suspendCancellableCoroutine { continuation ->
        val newCall = client.newCall(request)
        // Cancelling the coroutine cancels the in-flight OkHttp call.
        continuation.invokeOnCancellation { newCall.cancel() }
        newCall.enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // If the coroutine is cancelled before this resume is delivered, the lambda closes
                // the response so its connection is not leaked.
                continuation.resume(HttpResponse(response)) { response.close() }
            }

            override fun onFailure(call: Call, e: IOException) {
                continuation.resumeWithException(
                    HttpException("Failed executing ${request.method} ${request.url}.", e)
                )
            }
        })
    }

    fun newRequest(
        path: String, query: Map<String, String>?, headers: Map<String, String>?
    ): Request.Builder {
        val requestBuilder = Request.Builder()

        requestBuilder.url(
            HttpUrl.Builder()
                .scheme(
                    if (baseUrl.startsWith("https://")) {
                        "https"
                    } else {
                        "http"
                    }
                )
                .host(
                    baseUrl.removePrefix("https://").removePrefix("http://")
                        .removeSuffix("/")
                )
                .port(port)
                .addPathSegments(path.removePrefix("/"))
                .apply {
                    query?.forEach { key, value ->
                        addQueryParameter(key, value)
                    }
                }
                .build()
        )

        headers?.forEach {
            requestBuilder.addHeader(it.key, it.value)
        }

        return requestBuilder
    }
}
