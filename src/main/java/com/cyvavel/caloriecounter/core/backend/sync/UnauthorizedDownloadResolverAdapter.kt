/*
 * Casts a single object to both DownloadResourceSource and DownloadResourceWriter and returns the
 * same instance twice as a pair, so one downloader can both read and store its resource. At
 * runtime only the interface types are checked, not the SyncableResourceBDTO argument, so an
 * object that lacks either interface throws ClassCastException when invoked.
 */
package com.cyvavel.caloriecounter.core.backend.sync

import com.cyvavel.caloriecounter.core.backend.sync.download.DownloadResourceSource
import com.cyvavel.caloriecounter.core.backend.sync.download.DownloadResourceWriter
import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncableResourceBDTO

@Suppress("UNCHECKED_CAST")
internal object UnauthorizedDownloadResolverAdapter : (Any) -> Pair<DownloadResourceSource<SyncableResourceBDTO>, DownloadResourceWriter<SyncableResourceBDTO>> {
    override fun invoke(element: Any): Pair<DownloadResourceSource<SyncableResourceBDTO>, DownloadResourceWriter<SyncableResourceBDTO>> = Pair(element as DownloadResourceSource<SyncableResourceBDTO>, element as DownloadResourceWriter<SyncableResourceBDTO>)
}
