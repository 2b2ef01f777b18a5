/*
 * Creates a new PageKeyedMyListDataSource for the same category each time the paging library asks.
 * It publishes that source through sourceLiveData so others can observe its state and retry or
 * invalidate it.
 */
package com.bravator.maijiaxiu.repository.inMemory

import android.arch.lifecycle.MutableLiveData
import android.arch.paging.DataSource

import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.vo.Home

import java.util.concurrent.Executor

class MyListDataSourceFactory(
        private val categoryId: String,
        private val bitpushApi: BitpushApi,
        private val retryExecutor: Executor
) : DataSource.Factory<String, Home>() {

    val sourceLiveData = MutableLiveData<PageKeyedMyListDataSource>()

    override fun create(): DataSource<String, Home> {
        val source = PageKeyedMyListDataSource(categoryId, bitpushApi,retryExecutor)
        // postValue lets create run off the main thread. Observers see the source only after the
        // main thread handles the post.
        sourceLiveData.postValue(source)
        return source
    }

}
