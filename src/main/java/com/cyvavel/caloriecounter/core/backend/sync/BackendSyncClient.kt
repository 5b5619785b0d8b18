/*
 * Wraps BackendClient calls used for syncing. Each method builds a Gson TypeToken for a generic
 * response wrapper, parameterized by the caller's class, then sends a GET, POST or PUT. The result
 * is unwrapped through getDataOrThrow, which turns any unsuccessful BackendResult into a
 * BackendSyncException. The bulk writes (soft delete, create and update) also pass through
 * checkBulkWriteResponse before returning. The only state is the injected backendClient, so calls
 * need no particular order.
 */
package com.cyvavel.caloriecounter.core.backend.sync

import com.google.gson.reflect.TypeToken
import com.cyvavel.caloriecounter.core.backend.BackendClient
import com.cyvavel.caloriecounter.core.backend.BackendResult
import com.cyvavel.caloriecounter.core.backend.sync.properties.SyncablePropertyBDTO
import com.cyvavel.caloriecounter.core.backend.sync.resources.BulkWriteResourceRequestBDTO
import com.cyvavel.caloriecounter.core.backend.sync.resources.BulkWriteResourceResponseBDTO
import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncableResourceBDTO
import com.cyvavel.caloriecounter.core.backend.sync.upload.SyncableUploadBDTO
import com.cyvavel.caloriecounter.core.utils.http.DateFormats
import java.time.ZonedDateTime

class BackendSyncClient(private val backendClient: BackendClient) {
    companion object {
        /**
         * On success this returns result.data as is, which may be null, and callers cast it to the
         * type they expect. The type argument only feeds the exception message. Some callers pass
         * the item class and others the wrapper class, so the name in the message varies.
         */
        private fun getDataOrThrow(result: BackendResult<*>, type: Class<*>): Any? {
            if (!result.isSuccessful)
                throw BackendSyncException(
                    message = "failed to retrieve data from BE of type ${type.simpleName} from BE",
                    cause = result.error?.toBackendException()
                )

            return result.data
        }

        // The server must answer a bulk write with exactly one result per request item.
        private fun checkBulkWriteResponse(
            request: BulkWriteResourceRequestBDTO<*>,
            response: BulkWriteResourceResponseBDTO<*>?,
            path: String
        ) {
            // A null response, null results, or a count mismatch all fail the check. For example,
            // a request of 3 items answered with 2 results throws, and the message reports
            // request.size=3 and response.size=2.
            if (response == null || response.results == null || response.results.size != request.data.size)
                throw BackendSyncException("server response contains array with length that differs the one from the bulk write request to path=$path, request.size=${request.data.size}, response.size=${response?.results?.size}")
        }

    }

    suspend fun <T> softDeleteUserResources(
        path: String,
        request: BulkWriteResourceRequestBDTO<T>,
        clazz: Class<T>
    ): BulkWriteResourceResponseBDTO<T> {

        // getParameterized builds the runtime type BulkWriteResourceResponseBDTO<clazz>, so Gson
        // deserializes each item as T. The cast is unchecked because getParameterized is not typed
        // by its arguments.
        @Suppress("UNCHECKED_CAST")
        val typeToken = TypeToken.getParameterized(
            BulkWriteResourceResponseBDTO::class.java,
            clazz
        ) as TypeToken<BulkWriteResourceResponseBDTO<T>>
        val result = backendClient.postJson(path, request, typeToken)

        @Suppress("UNCHECKED_CAST")
        val response = getDataOrThrow(result, clazz) as BulkWriteResourceResponseBDTO<T>?

        checkBulkWriteResponse(request, response, path)

        // This cannot fail, because checkBulkWriteResponse has already thrown on a null response.
        return response!!
    }

    suspend fun <T : SyncableResourceBDTO> fetchResourcesPaged(
        path: String,
        request: ResourceReadRequest,
        clazz: Class<T>
    ): ResourceReadResponse<T> {

        fun formatParam(param: ZonedDateTime): String {
            return DateFormats.formatZonedDateTime(param)
        }

        // A page is described by the request's time window, formatted by DateFormats, plus offset
        // and limit sent as decimal strings.
        val queryParams = mapOf(
            "from" to formatParam(request.windowStart()),
            "to" to formatParam(request.windowEnd()),
            "offset" to request.offset.toString(),
            "limit" to request.limit.toString()
        )

        @Suppress("UNCHECKED_CAST")
        val typeToken = TypeToken.getParameterized(
            ResourceReadResponseBDTO::class.java,
            clazz
        ) as TypeToken<ResourceReadResponseBDTO<T>>

        val result = backendClient.getJson(
            path = path,
            query = queryParams,
            typeToken = typeToken
        )

        @Suppress("UNCHECKED_CAST")
        val response = getDataOrThrow(result, clazz) as ResourceReadResponseBDTO<T>

        // The original request is returned alongside the page results and the server's hasNext
        // flag.
        return ResourceReadResponse(
            request = request,
            results = response.results,
            hasNext = response.hasNext
        )
    }

    /**
     * Reads everything in the from–to window in a single call, sending no offset or limit.
     */
    suspend fun <T : SyncableResourceBDTO> fetchResourcesInRange(
        path: String,
        from: ZonedDateTime,
        to: ZonedDateTime,
        clazz: Class<T>
    ): ResourceReadResponse<T> {
        @Suppress("UNCHECKED_CAST")
        val typeToken = TypeToken.getParameterized(
            ResourceReadResponseBDTO::class.java,
            clazz
        ) as TypeToken<ResourceReadResponseBDTO<T>>

        val queryParams = mapOf(
            "from" to DateFormats.formatZonedDateTime(from),
            "to" to DateFormats.formatZonedDateTime(to)
        )

        val result = backendClient.getJson(
            path = path,
            query = queryParams,
            typeToken = typeToken
        )

        @Suppress("UNCHECKED_CAST")
        val response = getDataOrThrow(result, clazz) as ResourceReadResponseBDTO<T>

        // No request object exists for this call, so one is built from the window bounds with zero
        // for its last three arguments.
        return ResourceReadResponse(
            request = ResourceReadRequest(from, to, 0, 0, 0),
            results = response.results,
            hasNext = response.hasNext
        )
    }

    /**
     * Reads a single property through a PropertyReadResponseBDTO wrapper and returns whatever its
     * property() yields.
     */
    suspend fun <T : SyncablePropertyBDTO> fetchUserProperty(
        path: String,
        clazz: Class<T>
    ): T? {

        @Suppress("UNCHECKED_CAST")
        val typeToken = TypeToken.getParameterized(
            PropertyReadResponseBDTO::class.java,
            clazz
        ) as TypeToken<PropertyReadResponseBDTO<T>>

        val result = backendClient.getJson(
            path = path,
            query = null,
            typeToken
        )

        // A successful call with null data yields null here, not an exception.
        @Suppress("UNCHECKED_CAST")
        val response = getDataOrThrow(
            result,
            PropertyReadResponseBDTO::class.java
        ) as PropertyReadResponseBDTO<T>?

        return response?.property()
    }

    suspend fun <T : SyncableUploadBDTO> saveUploadResource(
        path: String,
        request: PropertyWriteRequestBDTO<T>
    ) {
        // The response body is not deserialized at all.
        val result = backendClient.postJsonAndIgnore(path, request)
        // The returned value is discarded, so this call only raises BackendSyncException when the
        // POST failed.
        getDataOrThrow(result, Unit::class.java)
    }

    suspend fun <T : SyncablePropertyBDTO> saveUserProperty(
        path: String,
        request: PropertyWriteRequestBDTO<T>,
        clazz: Class<T>
    ): T {

        // Unlike the other reads, the response is deserialized straight into clazz, with no
        // wrapper type.
        val result = backendClient.postJson(path, request, clazz)
        @Suppress("UNCHECKED_CAST")
        return getDataOrThrow(
            result,
            clazz
        ) as T
    }

    suspend fun <T : SyncableResourceBDTO> updateAllUserResources(
        path: String,
        data: List<T>,
        clazz: Class<T>
    ): List<T> {

        // The list is wrapped into a bulk request here, so the same object is sent by the PUT and
        // later compared by checkBulkWriteResponse.
        val request = BulkWriteResourceRequestBDTO(data)
        @Suppress("UNCHECKED_CAST")
        val typeToken = TypeToken.getParameterized(
            BulkWriteResourceResponseBDTO::class.java,
            clazz
        ) as TypeToken<BulkWriteResourceResponseBDTO<T>>

        val result = backendClient.putJson(path, request, typeToken)
        @Suppress("UNCHECKED_CAST")
        val response = getDataOrThrow(
            result,
            clazz
        ) as BulkWriteResourceResponseBDTO<T>

        checkBulkWriteResponse(
            request,
            response,
            path
        )

        // Only the per-item results are returned, and the checked count guarantees they match data
        // in length.
        return response.results
    }

    suspend fun <T : SyncableResourceBDTO> createAllUserResources(
        path: String,
        request: BulkWriteResourceRequestBDTO<T>, clazz: Class<T>
    ): BulkWriteResourceResponseBDTO<T> {

        @Suppress("UNCHECKED_CAST")
        val typeToken = TypeToken.getParameterized(
            BulkWriteResourceResponseBDTO::class.java,
            clazz
        ) as TypeToken<BulkWriteResourceResponseBDTO<T>>
        val result = backendClient.postJson(
            path = path,
            body = request,
            typeToken = typeToken
        )

        @Suppress("UNCHECKED_CAST")
        val response = getDataOrThrow(
            result,
            BulkWriteResourceResponseBDTO::class.java
        ) as BulkWriteResourceResponseBDTO<T>?

        checkBulkWriteResponse(request, response, path)

        // This cannot fail, because checkBulkWriteResponse has already thrown on a null response.
        return response!!
    }

    suspend fun updateUserLastSyncTime(userId: String): ZonedDateTime {
        // userId is inserted into the path unchanged.
        val path = "/app/v1/sync/${userId}/lastsync"
        // After the path, the PUT is given only LastSyncBDTO::class.java. The answer is read as
        // LastSyncBDTO, and its lastSync is the value this method returns.
        val result = backendClient.putJson(path, LastSyncBDTO::class.java)
        val data = getDataOrThrow(
            result,
            LastSyncBDTO::class.java
        ) as LastSyncBDTO

        return data.lastSync
    }
}
