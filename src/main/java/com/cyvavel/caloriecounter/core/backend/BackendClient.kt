/*
 * Wraps an OkHttp-backed HTTP client for the app's backend and turns each response into a
 * BackendResult that holds either data or a BackendErrorBDTO, together with the raw HttpResponse.
 * The constructor reads host and port from shared preferences. It also installs an interceptor
 * that receives the app version, billing platform, language and a suspending lambda that fetches a
 * Firebase ID token for a logged-in profile. Typed JSON calls go through
 * parseJsonResponseAndClose, which unwraps the BackendResponseBDTO envelope. The AndIgnore calls
 * only tell success from an error envelope, postJsonForBytes keeps the raw body, and every path
 * closes the response body before it returns.
 */
package com.cyvavel.caloriecounter.core.backend

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.reflect.TypeToken
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.core.backend.sync.resources.BulkWriteResourceRequestBDTO
import com.cyvavel.caloriecounter.core.billing.catalog.BillingPlatformType
import com.cyvavel.caloriecounter.core.utils.http.HttpClient as HttpRequester
import com.cyvavel.caloriecounter.core.utils.http.HttpResponse
import com.cyvavel.caloriecounter.core.utils.language.LanguageSelector
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import util.getCorrelationId
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import okhttp3.OkHttpClient
import okhttp3.MultipartBody as p_2

class BackendClient(context: Context) {

    /**
     * Billing platform and language are read once, at construction, so a later language change is
     * not seen by a client that already exists.
     */
    private val billingPlatform = BillingPlatformType.fromContext(context)
    private val appVersion = "7.2.4"
    private val language = LanguageSelector.loadLanguage(context)
    /**
     * The repository is queried inside the interceptor on every request, so login state is checked
     * per call rather than fixed at construction.
     */
    private val accountRepository = CalorieApplication.getInstance(context).getUserPreferences()
    private val httpClient: HttpRequester

    init {
        // Host and port come from these preferences when they are set; otherwise the default host
        // and port 443 are used.
        val prefs = context.getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE)
        val host = prefs.getString("be_host", "https://backend.example")!!
        val port = prefs.getInt("be_port", 443)
        // Connects and writes give up after 10 seconds and reads after 60. callTimeout caps the
        // whole call at 60 seconds as well, so a slow connect followed by a long read cannot run
        // past that limit.
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .callTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(AppContextInterceptor(appVersion, billingPlatform, language) { accessToken ->
                val profile = accountRepository.getProfile()
                // The current user is only looked up for a logged in profile
                val user = if (profile.isLoggedIn) FirebaseAuth.getInstance().currentUser else null
                // Bridges Firebase's callback-based token task into the suspending lambda. The
                // accessToken flag goes straight to getIdToken, and the coroutine resumes with the
                // token string on success or with null on failure, so a failed lookup does not
                // throw here.
                if (user != null) {
                    suspendCoroutine { cont -> user
                        .getIdToken(accessToken)
                        .addOnCompleteListener { task ->
                            cont.resume(if (task.isSuccessful) task.result?.token else null)
                        }
                    }
                } else {
                    // With no logged-in profile or no Firebase user, the interceptor gets a null
                    // token.
                    null
                }
            })
            .build()
        httpClient = HttpRequester(host, port, client)
    }

    /**
     * Issues a GET and decodes the envelope's data as R. Taking a TypeToken lets generic types
     * such as List<Foo> keep their type argument; the Class overload below wraps c with
     * TypeToken.get and otherwise works the same way.
     */
    suspend fun <R> getJson(path: String, query: Map<String, String>?, typeToken: TypeToken<R>): BackendResult<R> {
        val response = httpClient.get(path, query)
        return parseJsonResponseAndClose(response, typeToken)
    }

    suspend fun <R> getJson(path: String, query: Map<String, String>?, c: Class<R>): BackendResult<R> {
        val response = httpClient.get(path, query)
        return parseJsonResponseAndClose(response, TypeToken.get(c))
    }

    /**
     * The body object is handed to the HTTP client as it is, and the reply is decoded exactly as
     * in getJson.
     */
    suspend fun <T : Any, R> postJson(path: String, body: T, typeToken: TypeToken<R>): BackendResult<R> {
        val response = httpClient.post(path, body)
        return parseJsonResponseAndClose(response, typeToken)
    }

    suspend fun <T : Any, R> postJson(path: String, body: T, c: Class<R>): BackendResult<R> {
        val response = httpClient.post(path, body)
        return parseJsonResponseAndClose(response, TypeToken.get(c))
    }

    /**
     * Used when only success matters: a 2xx response gives BackendResult(Unit) without reading the
     * body.
     */
    suspend fun <T : Any> postJsonAndIgnore(path: String, body: T): BackendResult<Unit> {
        val response = httpClient.post(path, body)

        try {
            if (response.response.isSuccessful) {
                @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
                return BackendResult(Unit, null, response)
            }

            val correlationId = response.getCorrelationId()
            Logger.warn(
                BackendClient::class,
                "Received a non successful response for path=$path, statusCode=${response.response.code}. " +
                    "Either the response was null or Content-Type was not application/json, correlationId=${correlationId}"
            )

            // The data type is Unit because only the envelope's error field is read.
            @Suppress("UNCHECKED_CAST")
            val responseTypeToken = TypeToken.getParameterized(
                BackendResponseBDTO::class.java,
                TypeToken.get(Unit::class.java).type
            ) as TypeToken<BackendResponseBDTO<Unit>>
            val errorBDTO = response.asJson(responseTypeToken)?.error
            // A non-2xx response whose parsed envelope has no error, including when asJson returns
            // null, is returned as BackendResult(Unit, null), the same shape as a success.
            return if (errorBDTO != null) {
                BackendResult(null, errorBDTO, response)
            } else {
                Logger.warn(
                    BackendClient::class,
                    "Error response for path=$path doesn't have an error, correlationId=${correlationId}"
                )

                @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
                BackendResult(Unit, null, response)
            }
        } finally {
            // Runs on every exit, including the early success return.
            response.response.body?.close()
        }
    }

    /**
     * Has three outcomes: a 2xx response with a body returns its bytes, a non-2xx response with a
     * JSON body is decoded as an error envelope, and anything else becomes an unknown error.
     */
    suspend fun <T : Any> postJsonForBytes(path: String, body: T, query: Map<String, String>): BackendResult<ByteArray> {
        val response = httpClient.post(path, body, query)

        val okResponse = response.response.isSuccessful
        val hasBody = response.hasBody
        if (okResponse && hasBody) {
            val output = ByteArrayOutputStream()
            // use closes the body even if copying fails, so the stream is consumed only once.
            response.response.body!!.use { it.byteStream().copyTo(output) }
            val bytes = output.toByteArray()
            // The bytes are stored on the response because the body stream is already consumed and
            // closed.
            response.rawBody = bytes
            @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
            return BackendResult(bytes, null, response)
        } else if (hasBody && response.response.header("Content-Type")?.contains("application/json", ignoreCase = true) == true) {
            // Only reached for non-2xx responses, because a 2xx response with a body took the
            // branch above. ByteArray is passed only as the nominal data type of the envelope.
            return parseJsonResponseAndClose(response, TypeToken.get(ByteArray::class.java))
        }

        // No body, or a non-JSON error body, lands here; the body is closed before the result is
        // built.
        response.response.body?.close()
        val correlationId = response.getCorrelationId()
        Logger.warn(
            BackendClient::class,
            "Received unsupported response path=$path, statusCode=${response.response.code}. correlationId=${correlationId}"
        )

        // The error is built with n/a rather than with the correlationId that is logged above.
        val unsupportedResponseErrorBDTO = BackendErrorBDTO.createUnknownError("Received unsupported response", "n/a")
        return BackendResult(null, unsupportedResponseErrorBDTO, response)
    }

    /**
     * Builds the request itself so the multipart body is sent directly through execute. Success
     * and error handling match postJsonAndIgnore.
     */
    suspend fun postMultipartAndIgnore(path: String, multipartBody: p_2): BackendResult<Unit> {
        val request = httpClient
            .newRequest(path, null, null)
            .post(multipartBody)
            .build()

        val response = httpClient.execute(request)

        try {
            if (response.response.isSuccessful) {
                @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
                return BackendResult(Unit, null, response)
            }

            val correlationId = response.getCorrelationId()
            Logger.warn(
                BackendClient::class,
                "Received a non successful response for path=$path, statusCode=${response.response.code}. " +
                    "Either the response was null or Content-Type was not application/json, correlationId=${correlationId}"
            )

            @Suppress("UNCHECKED_CAST")
            val responseTypeToken = TypeToken.getParameterized(
                BackendResponseBDTO::class.java,
                TypeToken.get(Unit::class.java).type
            ) as TypeToken<BackendResponseBDTO<Unit>>
            val errorBDTO = response.asJson(responseTypeToken)?.error
            return if (errorBDTO != null) {
                BackendResult(null, errorBDTO, response)
            } else {
                Logger.warn(
                    BackendClient::class,
                    "Error response for path=$path doesn't have an error, correlationId=${correlationId}"
                )

                @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
                BackendResult(Unit, null, response)
            }
        } finally {
            response.response.body?.close()
        }
    }

    /**
     * Sends the bulk write request as the PUT body and decodes the reply as in getJson.
     */
    suspend fun <R> putJson(path: String, resources: BulkWriteResourceRequestBDTO<*>, typeToken: TypeToken<R>): BackendResult<R> {
        val response = httpClient.put(path, resources)
        return parseJsonResponseAndClose(response, typeToken)
    }

    /**
     * Sends a PUT with a null body, so only the path carries the request.
     */
    suspend fun <R> putJson(path: String, c: Class<R>): BackendResult<R> {
        val response = httpClient.put(path, null)
        return parseJsonResponseAndClose(response, TypeToken.get(c))
    }

    /**
     * Asks for JSON so that the error path below can read an error envelope from a failed delete.
     */
    suspend fun deleteAndIgnore(path: String): BackendResult<Unit> {
        val request = httpClient
            .newRequest(path, null, null)
            .header("Accept", "application/json")
            .delete()
            .build()

        val response = httpClient.execute(request)

        try {
            if (response.response.isSuccessful) {
                @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
                return BackendResult(Unit, null, response)
            }

            val correlationId = response.getCorrelationId()
            Logger.warn(
                BackendClient::class,
                "Received a non successful response for path=$path, statusCode=${response.response.code}. " +
                    "Either the response was null or Content-Type was not application/json, correlationId=${correlationId}"
            )

            @Suppress("UNCHECKED_CAST")
            val responseTypeToken = TypeToken.getParameterized(
                BackendResponseBDTO::class.java,
                TypeToken.get(Unit::class.java).type
            ) as TypeToken<BackendResponseBDTO<Unit>>
            val errorBDTO = response.asJson(responseTypeToken)?.error
            return if (errorBDTO != null) {
                BackendResult(null, errorBDTO, response)
            } else {
                Logger.warn(
                    BackendClient::class,
                    "Error response for path=$path doesn't have an error, correlationId=${correlationId}"
                )

                @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
                BackendResult(Unit, null, response)
            }
        } finally {
            response.response.body?.close()
        }
    }

    companion object {
        /**
         * Every typed call funnels through here. A body is read only when it is JSON, it is
         * decoded as BackendResponseBDTO<R>, and the result becomes data, the envelope's error, or
         * an unknown error built here. The body is closed in all cases.
         */
        private fun <R> parseJsonResponseAndClose(response: HttpResponse, typeToken: TypeToken<R>): BackendResult<R> {
            val correlationId = response.getCorrelationId()
            try {
                // Content-Type is only checked when hasBody is true, so an empty reply always
                // falls through to the could-not-be-parsed error.
                val contentType = if (response.hasBody) response.response.header("Content-Type") else null
                val isJson = contentType?.contains("application/json", ignoreCase = true) == true
                if (isJson) {
                    // Wraps R in the envelope type, so a token for Foo becomes
                    // BackendResponseBDTO<Foo> and Gson can fill either data or error.
                    @Suppress("UNCHECKED_CAST")
                    val responseTypeToken = TypeToken.getParameterized(
                        BackendResponseBDTO::class.java,
                        typeToken.type
                    ) as TypeToken<BackendResponseBDTO<R>>
                    val apiResponse = response.asJson(responseTypeToken)
                    // Data wins when it is present, even if error is also set; the error is
                    // returned only when data is null.
                    if (apiResponse?.data != null) {
                        return BackendResult(apiResponse.data, null, response)
                    } else if (apiResponse?.error != null) {
                        Logger.warn(
                            BackendClient::class,
                            "Received error response from backend for path=${response.response.request.url} and type=${typeToken.rawType.simpleName}, " +
                                "statusCode=${response.response.code}, correlationId=${correlationId}. Error=${apiResponse.error}"
                        )
                        return BackendResult(null, apiResponse.error, response)
                    }

                    // Reached when both fields are null or asJson gave null; this is reported as
                    // an unknown error that carries the correlation id.
                    Logger.warn(
                        BackendClient::class,
                        "Received unsupported json format for path=${response.response.request.url} and type=${typeToken.rawType.simpleName}, " +
                            "statusCode=${response.response.code}, correlationId=${correlationId}"
                    )

                    val unsupportedJsonErrorBDTO = BackendErrorBDTO.createUnknownError("Received unsupported json format. CorrelationId=$correlationId", correlationId)
                    return BackendResult(null, unsupportedJsonErrorBDTO, response)
                }

                // The response either had no body or was not JSON, whatever its status code.
                Logger.warn(
                    BackendClient::class,
                    "Received response that could not be parsed for path=${response.response.request.url} and type=${typeToken.rawType.simpleName}, " +
                        "statusCode=${response.response.code}. Either the response was null or Content-Type was not application/json, correlationId=${correlationId}"
                )

                val unsupportedJsonErrorBDTO = BackendErrorBDTO.createUnknownError("Received response that could not be parsed. CorrelationId=$correlationId", correlationId)
                return BackendResult(null, unsupportedJsonErrorBDTO, response)
            } finally {
                // Runs after asJson has read the body, and also on any exception thrown while
                // parsing.
                response.response.body?.close()
            }
        }
    }
}
