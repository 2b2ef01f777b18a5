/*
 * Supplies pages of keyword search results to the Android paging library, fetching each page from
 * the remote API with a JSON request body that is passed through TripleDES.encrypt first.
 * loadInitial runs the first request synchronously and reports on both initialLoad and
 * networkState, while loadAfter enqueues later requests and reports only on networkState. The
 * cursor returned with each page becomes the key of the next loadAfter call. A failed request
 * leaves behind a closure that repeats it, which retryAllFailed runs once on retryExecutor.
 */
package com.bravator.maijiaxiu.repository.inMemory

import android.arch.lifecycle.MutableLiveData
import android.arch.paging.PageKeyedDataSource
import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.api.BitpushApi.BaseResponse
import com.brinotia.bitpush.api.BitpushApi.ItemList
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.util.TripleDES
import com.brinotia.bitpush.vo.Home
import com.brinotia.bitpush.vo.PostBean
import com.google.gson.Gson
import java.io.IOException
import java.util.concurrent.Executor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PageKeyedSearchListDataSource(private val keyWord: String, private val bitpushApi: BitpushApi, private val retryExecutor: Executor) : PageKeyedDataSource<String, Home>() {
    // keep a function reference for the retry event
    private var retry: (() -> Any)? = null

    /**
     * Tracks every load, including later pages.
     */
    val networkState = MutableLiveData<NetworkState>()
    /**
     * Tracks only the first page, so the UI can tell an empty first load apart from a failed page
     * append.
     */
    val initialLoad = MutableLiveData<NetworkState>()

    override fun loadBefore(params: LoadParams<String>,
                            callback: LoadCallback<String, Home>) {
        // ignored, since we only ever append to our initial load
    }

    override fun loadAfter(params: LoadParams<String>,
                           callback: LoadCallback<String, Home>) {
        networkState.postValue(NetworkState.LOADING)
        val postBean = PostBean()
        postBean.m = "search_articles"
        postBean.key_word = keyWord
        // The key is the cursor returned with the previous page.
        postBean.cursor = params.key
        postBean.page_size = params.requestedLoadSize.toString()
        val json = Gson().toJson(postBean)
        bitpushApi.search_articles_by_cursor_encrypt(TripleDES.encrypt(json)).enqueue(object : Callback<BaseResponse<ItemList<Home>>> {
            override fun onFailure(call: Call<BaseResponse<ItemList<Home>>>?, throwable: Throwable?) {
                // The closure captures the same params and callback, so a retry requests the same
                // cursor and delivers to the same callback.
                retry = {
                    loadAfter(params, callback)
                }
                networkState.postValue(NetworkState.error(throwable?.message ?: "unknown err"))
            }

            override fun onResponse(call: Call<BaseResponse<ItemList<Home>>>, response: Response<BaseResponse<ItemList<Home>>>) {
                if (response.isSuccessful) {
                    val data = response.body()?.data
                    // A missing body, data or item list yields an empty page rather than an error.
                    val items = data?.item_list?.let { ArrayList(it) } ?: emptyList<Home>()
                    retry = null
                    // A null cursor means the paging library requests no further pages.
                    callback.onResult(items, data?.cursor)
                    networkState.postValue(NetworkState.LOADED)
                } else {
                    retry = {
                        loadAfter(params, callback)
                    }
                    networkState.postValue(NetworkState.error("error code: ${response.code()}"))
                }
            }
        })
    }

    override fun loadInitial(params: LoadInitialParams<String>,
                             callback: LoadInitialCallback<String, Home>) {
        val postBean = PostBean()
        postBean.m = "search_articles"
        postBean.key_word = keyWord
        postBean.page_size = params.requestedLoadSize.toString()
        val json = Gson().toJson(postBean)
        val networkRequest = bitpushApi.search_articles_encrypt(TripleDES.encrypt(json))
        initialLoad.postValue(NetworkState.LOADING)
        try {
            // Runs synchronously on the paging thread. An IOException or an HTTP error status is
            // treated as a failure here.
            val response = networkRequest.execute()
            // Turning a non-2xx status into an IOException lets the single catch below handle it
            // like a network failure.
            if (!response.isSuccessful) throw IOException("error code: ${response.code()}")
            val itemList = response.body()?.data
            val items: List<Home> = itemList?.item_list?.let { ArrayList(it) } ?: emptyList<Home>()
            retry = null
            networkState.postValue(NetworkState.LOADED)
            initialLoad.postValue(NetworkState.LOADED)
            // The previous key is null because loadBefore never loads earlier pages.
            callback.onResult(items, null, itemList?.cursor)
        } catch (e: IOException) {
            retry = {
                loadInitial(params, callback)
            }
            val error = NetworkState.error(e.message ?: "unknown error")
            networkState.postValue(error)
            initialLoad.postValue(error)
        }
    }

    fun retryAllFailed() {
        // Taking and clearing retry before running it means a second call does nothing. If the
        // retried load fails again, it sets a new retry.
        val prevRetry = retry
        retry = null
        prevRetry?.let {
            retryExecutor.execute {
                it.invoke()
            }
        }
    }
}
