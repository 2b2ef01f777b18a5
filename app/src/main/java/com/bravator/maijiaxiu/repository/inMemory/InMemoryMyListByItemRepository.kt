/*
 * Builds a paged list for one auth_type_id through MyListDataSourceFactory, loading on
 * networkExecutor. It returns the list in a Listing with load states and refresh and retry hooks.
 * Unlike the home repository, it exposes no header banner.
 */
package com.bravator.maijiaxiu.repository.inMemory

import android.arch.lifecycle.Transformations
import android.arch.paging.LivePagedListBuilder
import android.arch.paging.PagedList

import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.repository.Listing
import com.brinotia.bitpush.repository.MyListRepository
import com.brinotia.bitpush.vo.Home

import java.util.concurrent.Executor

class InMemoryMyListByItemRepository(val bitpushApi: BitpushApi,
                                     val networkExecutor: Executor) :
        MyListRepository {

    override fun postsOfHome(pageSize: Int, auth_type_id: String): Listing<Home> {
        val sourceFactory = MyListDataSourceFactory(auth_type_id, bitpushApi, networkExecutor)
        // The first load and each later page both fetch pageSize items, with no placeholder slots.
        val livePagedList = LivePagedListBuilder(sourceFactory, PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setInitialLoadSizeHint(pageSize)
                .setPageSize(pageSize).build()).setFetchExecutor(networkExecutor).build()
        // Each new source replaces the previous one here, so refreshState and networkState always
        // reflect the source now backing the list.
        val refreshState = Transformations.switchMap(sourceFactory.sourceLiveData) {
            it.initialLoad
        }
        val networkState = Transformations.switchMap(sourceFactory.sourceLiveData) {
            it.networkState
        }
        // Both actions act on the latest created source. If they are called before any source
        // exists, the value is null and nothing happens.
        val refreshTrigger: () -> Unit = { sourceFactory.sourceLiveData.value?.invalidate() }
        val retryAll: () -> Unit = {sourceFactory.sourceLiveData.value?.retryAllFailed()}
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
