/*
 * Pairs one page of results with its request and builds the follow-up request. If more pages
 * remain, the offset advances by limit within the same chunk; otherwise the next chunk begins at
 * offset 0.
 */
package com.cyvavel.caloriecounter.core.backend.sync

data class ResourceReadResponse<T>(
    val request: ResourceReadRequest,
    val results: List<T>,
    val hasNext: Boolean
) {
    fun nextRequest(): ResourceReadRequest? {
        if (hasNext) {
            return ResourceReadRequest(
                from = request.from,
                to = request.to,
                offset = request.offset + request.limit,
                limit = request.limit,
                chunk = request.chunk
            )
        }

        val nextChunk = request.chunk + 1

        // For example, with a 100-day range, chunk 1 starts at day 80 and is read, while chunk 2
        // would start at day 160 ≥ to, so null ends the read.
        if (request.from.plusDays(80 * nextChunk) >= request.to) {
            return null
        }

        return ResourceReadRequest(
            from = request.from,
            to = request.to,
            offset = 0,
            limit = request.limit,
            chunk = nextChunk
        )
    }
}
