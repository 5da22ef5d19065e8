// Stand-in for ExoPlayer 2.11's CacheUtil (gone from the served 2.14.2): caches the start of a stream
// by handing the work on to the served ExoPlayer's CacheWriter.
package com.google.android.exoplayer2.upstream.cache

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.FileDataSource
import java.util.concurrent.atomic.AtomicBoolean

object CacheUtil {
    val DEFAULT_CACHE_KEY_FACTORY: CacheKeyFactory = CacheKeyFactory.DEFAULT

    fun interface ProgressListener {
        fun onProgress(requestLength: Long, bytesCached: Long, newBytesCached: Long)
    }

    /**
     * isCanceled is ignored here, whereas ExoPlayer's CacheUtil stops with an InterruptedException
     * once it is set.
     */
    fun cache(dataSpec: DataSpec, cache: Cache?, cacheKeyFactory: CacheKeyFactory?, upstream: DataSource,
              progressListener: ProgressListener?, isCanceled: AtomicBoolean?) {
        val source = CacheDataSource(cache!!, upstream, FileDataSource(),
            CacheDataSink(cache, CacheDataSink.DEFAULT_FRAGMENT_SIZE), 0, null, cacheKeyFactory)
        CacheWriter(source, dataSpec, null, progressListener?.let { CacheWriter.ProgressListener(it::onProgress) }).cache()
    }
}
