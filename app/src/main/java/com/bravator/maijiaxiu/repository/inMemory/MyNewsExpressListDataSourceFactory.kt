/*
 * Creates a new PageKeyedMyNewsExpressListDataSource from the same map on every request from the
 * paging library. It publishes each source through sourceLiveData so callers can reach its load
 * state and retry or invalidate it.
 */
package com.bravator.maijiaxiu.repository.inMemory

import android.arch.lifecycle.MutableLiveData
import android.arch.paging.DataSource

import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.vo.Home

import java.util.concurrent.Executor

class MyNewsExpressListDataSourceFactory(
        private val map: Map<String,String>,
        private val bitpushApi: BitpushApi,
        private val retryExecutor: Executor
) : DataSource.Factory<String, Home>() {

    val sourceLiveData = MutableLiveData<PageKeyedMyNewsExpressListDataSource>()

    override fun create(): DataSource<String, Home> {
        val source = PageKeyedMyNewsExpressListDataSource(map, bitpushApi,retryExecutor)
        // postValue is used because create may run on a background thread. The value reaches
        // observers later, on the main thread.
        sourceLiveData.postValue(source)
        return source
    }

}
