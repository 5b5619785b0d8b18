/*
 * Standalone HTTP helpers: a client factory, a body closer that logs instead of throwing, and a
 * suspending reachability check that builds on both. checkUrlReachable creates a fresh client for
 * each call, issues a GET, and resumes normally only for a 2xx status. Every other outcome resumes
 * with an HttpException or its HttpStatusException subclass.
 */
package com.cyvavel.caloriecounter.core.utils.http

import com.cyvavel.caloriecounter.core.utils.logging.Logger
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

object HttpSupport {

        /**
         * Errors while closing are logged and swallowed, so a finally block that calls this never
         * replaces the real outcome.
         */
        fun closeResponse(response: Response) {
            try {
                val body = response.body
                body?.close()
            } catch (e: Exception) {
                Logger.error(HttpSupport::class.java, "Could not close response body", e)
            }
        }

        /**
         * Each call builds a new client restricted to HTTP/1.1, with 10-second connect, read and
         * write timeouts.
         */
        fun client(): OkHttpClient {
            return OkHttpClient.Builder()
                .protocols(listOf(Protocol.HTTP_1_1))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build()
        }

        suspend fun checkUrlReachable(url: String) {
            return suspendCancellableCoroutine { continuation ->
                try {
                    client().newCall(
                        Request.Builder()
                            .url(url)
                            .build()
                    ).enqueue(object : Callback {
                        override fun onResponse(call: Call, response: Response) {
                            try {
                                // isSuccessful covers codes 200 to 299, so a reachable URL that
                                // answers 404, for example, still fails with HttpStatusException.
                                if (response.isSuccessful) {
                                    continuation.resume(Unit)
                                } else {
                                    continuation.resumeWithException(
                                        HttpStatusException(
                                            url,
                                            response.code
                                        )
                                    )
                                }
                            } finally {
                                // The body is closed whichever branch ran, since only the status
                                // is needed.
                                closeResponse(response)
                            }
                        }

                        override fun onFailure(call: Call, e: IOException) {
                            continuation.resumeWithException(
                                HttpException(
                                    "Failed request for $url",
                                    e
                                )
                            )
                        }
                    })
                } catch (e: Exception) {
                    // This catches errors thrown before the call is queued, such as the
                    // IllegalArgumentException that Request.Builder.url raises for a malformed
                    // URL, and reports them through the continuation.
                    Logger.warn(HttpSupport::class.java, "Could not perform http request for validating account photo url", e)
                    continuation.resumeWithException(
                        HttpException(
                            "Could not perform http request for validating account photo url",
                            e
                        )
                    )
                }
            }
        }

}
