package com.cyvavel.caloriecounter.core.backend.sync

import com.cyvavel.caloriecounter.core.backend.sync.download.DownloadResourceSource
import com.cyvavel.caloriecounter.core.backend.sync.download.DownloadResourceWriter

/**
 * Uses one object as both source and writer. It throws ClassCastException if the object lacks
 * either interface.
 */
internal object UnauthorizedDownloadResolverAdapter : (Any) -> Pair<DownloadResourceSource, DownloadResourceWriter> {
    override fun invoke(element: Any): Pair<DownloadResourceSource, DownloadResourceWriter> = Pair(element as DownloadResourceSource, element as DownloadResourceWriter)
}
