/*
 * Builds a new PageKeyedSearchListDataSource for the fixed keyword each time Paging asks for one.
 * It also posts each new source to sourceLiveData, so observers can always reach the current
 * source.
 */
package com.bravator.maijiaxiu.repository.inMemory

import android.arch.lifecycle.MutableLiveData
import android.arch.paging.DataSource
import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.vo.Home
import java.util.concurrent.Executor

class SearchListDataSourceFactory(private val keyWord: String,
                                  private val bitpushApi: BitpushApi,
                                  private val retryExecutor: Executor) : DataSource.Factory<String, Home>() {
    val sourceLiveData = MutableLiveData<PageKeyedSearchListDataSource>()

    override fun create(): DataSource<String, Home> {
        val source = PageKeyedSearchListDataSource(keyWord, bitpushApi, retryExecutor)
        sourceLiveData.postValue(source)
        return source
    }

}
