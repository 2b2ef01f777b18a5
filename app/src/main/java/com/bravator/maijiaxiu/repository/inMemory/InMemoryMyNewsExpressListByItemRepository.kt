/*
 * Pages news-express items for a map of string parameters through
 * MyNewsExpressListDataSourceFactory, fetching on networkExecutor. State streams switch to each
 * new data source the factory publishes. The Listing carries refresh and retry actions bound to
 * the current source.
 */
package com.bravator.maijiaxiu.repository.inMemory

import android.arch.lifecycle.Transformations
import android.arch.paging.LivePagedListBuilder
import android.arch.paging.PagedList

import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.repository.Listing
import com.brinotia.bitpush.repository.MyNewsExpressRepository
import com.brinotia.bitpush.vo.Home

import java.util.concurrent.Executor

class InMemoryMyNewsExpressListByItemRepository(
    val bitpushApi: BitpushApi,
    val networkExecutor: Executor
) : MyNewsExpressRepository {

    override fun news_express(pageSize: Int): Listing<Home> {
        // Delegates with an empty HashMap, so the factory receives no extra parameters.
        return news_express(HashMap(), pageSize)
    }

    override fun news_express(map: Map<String, String>, pageSize: Int): Listing<Home> {
        val sourceFactory = MyNewsExpressListDataSourceFactory(map, bitpushApi, networkExecutor)
        // Placeholders are off and the initial hint is set to pageSize, so every load, the first
        // one included, asks for the same count.
        val livePagedList = LivePagedListBuilder(
            sourceFactory, PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setInitialLoadSizeHint(pageSize)
                .setPageSize(pageSize).build()
        ).setFetchExecutor(networkExecutor).build()
        val refreshState = Transformations.switchMap(sourceFactory.sourceLiveData) {
            it.initialLoad
        }
        val networkState = Transformations.switchMap(sourceFactory.sourceLiveData) {
            it.networkState
        }
        // invalidate drops the current source so the paged list rebuilds from a new one. With no
        // source yet, the value is null and the call does nothing.
        val refreshTrigger: () -> Unit = { sourceFactory.sourceLiveData.value?.invalidate() }
        val retryAll: () -> Unit = { sourceFactory.sourceLiveData.value?.retryAllFailed() }
        return Listing(
            pagedListHeaderBanner = null,
            pagedList = livePagedList,
            networkState = networkState,
            refreshState = refreshState,
            refresh = refreshTrigger,
            retry = retryAll
        )
    }
}
