/*
 * Builds a paged listing of MarketCoin items from an optional map handed to the data source
 * factory. Pages load on the network executor. The factory's current source supplies load states,
 * receives retry calls and is invalidated on refresh, so one Listing keeps working across
 * refreshes.
 */
package com.bravator.maijiaxiu.repository.inMemory

import android.arch.lifecycle.Transformations
import android.arch.paging.LivePagedListBuilder
import android.arch.paging.PagedList

import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.repository.Listing
import com.brinotia.bitpush.repository.ZixuanListRepository
import com.brinotia.bitpush.vo.MarketCoin

import java.util.HashMap
import java.util.concurrent.Executor

class InMemoryZixuanListByItemRepository(
        val bitpushApi: BitpushApi,
        val networkExecutor: Executor
) : ZixuanListRepository {
    /**
     * The map may be null and is passed to the factory unchanged.
     */
    override fun postsOfHome(map: HashMap<String, String>?): Listing<MarketCoin> {
        val sourceFactory = ZixuanListDataSourceFactory(map, bitpushApi,networkExecutor)

        // The page size is fixed at 20 rather than taken from the caller, so the first load and
        // every later page each ask for 20 items.
        val livePagedList = LivePagedListBuilder(sourceFactory,
                PagedList.Config.Builder()
                        .setEnablePlaceholders(false)
                        .setInitialLoadSizeHint(20)
                        .setPageSize(20)
                        .build())
                .setFetchExecutor(networkExecutor)
                .build()

        // switchMap re-subscribes whenever a new source is published, so states never come from an
        // invalidated source.
        val refreshState = Transformations.switchMap(sourceFactory.sourceLiveData, {
            it.initialLoad
        })
        val networkState = Transformations.switchMap(sourceFactory.sourceLiveData, {
            it.networkState
        })

        // Retry and refresh are skipped until sourceLiveData holds a source.
        return Listing(
                pagedList = livePagedList,
                networkState = networkState,
                retry = {
                    sourceFactory.sourceLiveData.value?.retryAllFailed()
                },
                refresh = {
                    sourceFactory.sourceLiveData.value?.invalidate()
                },
                refreshState = refreshState
        )
    }
}
