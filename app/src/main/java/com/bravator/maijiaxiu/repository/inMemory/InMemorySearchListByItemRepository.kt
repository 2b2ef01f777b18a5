/*
 * Builds a paged listing of Home items for one auth type id. A data source factory feeds a
 * LivePagedListBuilder that loads pages on the network executor. The factory's current source
 * supplies the refresh and network states, and it is the target of retry and refresh.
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

class InMemorySearchListByItemRepository(
        val bitpushApi: BitpushApi,
        val networkExecutor: Executor
) : MyListRepository {
    override fun postsOfHome(pageSize: Int, auth_type_id: String): Listing<Home> {
        val sourceFactory = SearchListDataSourceFactory(auth_type_id, bitpushApi,networkExecutor)

        // Placeholders are off, so the list holds only loaded items. With pageSize 20, the first
        // load asks for 20 items and each later page asks for 20.
        val livePagedList = LivePagedListBuilder(sourceFactory,
                PagedList.Config.Builder()
                        .setEnablePlaceholders(false)
                        .setInitialLoadSizeHint(pageSize)
                        .setPageSize(pageSize)
                        .build())
                .setFetchExecutor(networkExecutor)
                .build()

        // switchMap follows the source the factory last published, so after a refresh the states
        // come from the new source.
        val refreshState = Transformations.switchMap(sourceFactory.sourceLiveData, {
            it.initialLoad
        })
        val networkState = Transformations.switchMap(sourceFactory.sourceLiveData, {
            it.networkState
        })

        // Both lambdas do nothing until a source has been published. Invalidating makes the paging
        // library ask the factory for a fresh source.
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
