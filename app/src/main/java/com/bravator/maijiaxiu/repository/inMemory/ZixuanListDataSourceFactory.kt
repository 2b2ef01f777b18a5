/*
 * Builds a new PageKeyedZixuanListDataSource each time Paging asks for one, such as after an
 * invalidation. It also posts each new source to sourceLiveData, so observers can reach its status
 * LiveData and retryAllFailed.
 */
package com.bravator.maijiaxiu.repository.inMemory

import android.arch.lifecycle.MutableLiveData
import android.arch.paging.DataSource
import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.vo.MarketCoin
import java.util.HashMap
import java.util.concurrent.Executor

class ZixuanListDataSourceFactory(
        private val map: HashMap<String, String>?,
        private val bitpushApi: BitpushApi,
        private val retryExecutor: Executor
) : DataSource.Factory<String, MarketCoin>() {
    val sourceLiveData = MutableLiveData<PageKeyedZixuanListDataSource>()

    override fun create(): DataSource<String, MarketCoin> {
        // Every source gets the same map instance, so cursor and page_size written by one source
        // remain visible to the next.
        val source = PageKeyedZixuanListDataSource(map, bitpushApi, retryExecutor)
        sourceLiveData.postValue(source)
        return source
    }

}
