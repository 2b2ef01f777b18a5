/*
 * Creates a PageKeyedHomeDataSource for one category on each paging request and publishes it in
 * sourceLiveData.
 */
package com.bravator.maijiaxiu.repository.inMemory

import android.arch.lifecycle.MutableLiveData
import android.arch.paging.DataSource

import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.vo.Home

import java.util.concurrent.Executor

/**
 * 首页数据源
 */
class HomeDataSourceFactory(private val categoryId: String, private val bitpushApi: BitpushApi, private val retryExecutor: Executor) :DataSource.Factory<String, Home>(){
    val sourceLiveData = MutableLiveData<PageKeyedHomeDataSource>()

    override fun create(): DataSource<String, Home> {
        val source = PageKeyedHomeDataSource(categoryId, bitpushApi, retryExecutor)
        // Uses postValue, not setValue, because paging may call create off the main thread, so
        // observers see the new source a little later.
        sourceLiveData.postValue(source)
        return source
    }
}
