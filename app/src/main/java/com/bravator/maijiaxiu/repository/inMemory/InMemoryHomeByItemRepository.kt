/*
 * Sets up home-feed paging for one category. A HomeDataSourceFactory feeds a LivePagedList that
 * loads on networkExecutor, and the factory's sourceLiveData drives state streams that follow
 * whichever source is current. The returned Listing bundles the list, banner, load states, and
 * refresh and retry actions.
 */
package com.bravator.maijiaxiu.repository.inMemory

import android.arch.lifecycle.Transformations
import android.arch.paging.LivePagedListBuilder
import android.arch.paging.PagedList

import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.repository.HomeRepository
import com.brinotia.bitpush.repository.Listing
import com.brinotia.bitpush.vo.Home

import java.util.concurrent.Executor

class InMemoryHomeByItemRepository(val bitpushApi: BitpushApi,
                                   val networkExecutor: Executor) :
        HomeRepository {

    override fun postsOfHome(pageSize: Int, categoryId: String): Listing<Home> {
        val sourceFactory = HomeDataSourceFactory(categoryId, bitpushApi, networkExecutor)
        // The initial load hint equals pageSize, so with pageSize 20 the first request asks for 20
        // items instead of the library default of 60. Placeholders are off.
        val livePagedList = LivePagedListBuilder(sourceFactory, PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setInitialLoadSizeHint(pageSize)
                .setPageSize(pageSize).build()).setFetchExecutor(networkExecutor).build()
        // switchMap drops the old source's LiveData and follows the new one after each
        // invalidation, so states never come from a stale source.
        val refreshState = Transformations.switchMap(sourceFactory.sourceLiveData) {
            it.initialLoad
        }
        val homeHeaderBanner = Transformations.switchMap(sourceFactory.sourceLiveData) {
            it.homeHeaderBanner
        }
        val networkState = Transformations.switchMap(sourceFactory.sourceLiveData) {
            it.networkState
        }
        // The value is null before the first create, which makes refresh a no-op. Invalidating
        // makes the builder call create for a new source.
        val refreshTrigger: () -> Unit = { sourceFactory.sourceLiveData.value?.invalidate() }
        val retryAll: () -> Unit = {sourceFactory.sourceLiveData.value?.retryAllFailed()}
        return Listing(
                pagedListHeaderBanner = homeHeaderBanner,
                pagedList = livePagedList,
                networkState = networkState,
                refreshState = refreshState,
                refresh = refreshTrigger,
                retry = retryAll
        )
    }
}
