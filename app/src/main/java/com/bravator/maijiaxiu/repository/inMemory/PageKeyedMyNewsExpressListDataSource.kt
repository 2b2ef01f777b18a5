/*
 * Feeds pages of Home items to the Paging library from an encrypted news-express endpoint. Each
 * load fills a PostBean, turns it into JSON with Gson, encrypts it with TripleDES and sends it,
 * and the cursor in the reply becomes the next page key. When mMap holds "m", its "m" and
 * "key_word" replace the default method. loadInitial waits for its reply while loadAfter enqueues,
 * and both report progress through networkState. After a failure they store a closure in retry,
 * which retryAllFailed later runs on retryExecutor.
 */
package com.bravator.maijiaxiu.repository.inMemory

import android.arch.lifecycle.MutableLiveData
import android.arch.paging.PageKeyedDataSource
import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.util.TripleDES
import com.brinotia.bitpush.vo.Home
import com.brinotia.bitpush.vo.PostBean
import com.google.gson.Gson
import java.io.IOException
import java.util.concurrent.Executor

class PageKeyedMyNewsExpressListDataSource(private val mMap: Map<String, String>,
                                           private val bitpushApi: BitpushApi,
                                           private val retryExecutor: Executor
)
    : PageKeyedDataSource<String, Home>() {

    // keep a function reference for the retry event
    private var retry: (() -> Any)? = null

    /**
     * Reports the state of every load, both the first page and each appended page.
     */
    val networkState = MutableLiveData<NetworkState>()

    /**
     * Reports only the first page's state, so a UI can tell a full reload apart from appending.
     */
    val initialLoad = MutableLiveData<NetworkState>()


    override fun loadInitial(params: LoadInitialParams<String>, callback: LoadInitialCallback<String, Home>) {
        val bean = PostBean()
        bean.m = "news_express"
        // With a custom "m", page_size is left unset for the first page. For example,
        // {"m":"search","key_word":"x"} sends m=search and key_word=x with no size.
        if(mMap.containsKey("m")) {
            bean.m = mMap["m"]
            bean.key_word = mMap["key_word"]
        }else{
            bean.page_size = params.requestedLoadSize.toString()
        }
        val call = bitpushApi.news_express_encrypt(TripleDES.encrypt(Gson().toJson(bean)))
        initialLoad.postValue(NetworkState.LOADING)
        try {
            // execute() blocks until the reply arrives, so this call waits for the first page.
            // An HTTP error status fails it as an IOException does.
            val body = call.execute().apply {
                if (!isSuccessful) throw IOException("error code: ${code()}")
            }.body()
            val data = body?.data
            // A missing body, data or item_list gives an empty first page rather than an error.
            val result = data?.item_list?.let { ArrayList(it)     } ?: emptyList()
            // Clearing retry after success makes a later retryAllFailed do nothing.
            retry = null
            networkState.postValue(NetworkState.LOADED)
            initialLoad.postValue(NetworkState.LOADED)
            // with a custom method no next page key is passed on
            if(mMap.containsKey("m")) {
                callback.onResult(result, null, null)
            }else{
                callback.onResult(result, null, data?.cursor)
            }
        } catch (ioException: IOException) {
            // The closure reuses the same params and callback, so a retry completes the same
            // pending initial load.
            retry = {
                loadInitial(params, callback)
            }
            val error = NetworkState.error(ioException.message ?: "unknown error")
            networkState.postValue(error)
            initialLoad.postValue(error)
        }
    }

    /**
     * Only appending is supported, because loadInitial passes null as the previous key.
     */
    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<String, Home>) {
    }

    override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<String, Home>) {
        // set network value to loading.
        networkState.postValue(NetworkState.LOADING)
        val bean = PostBean()
        bean.m = "news_express"
        if(mMap.containsKey("m")) {
            bean.m = mMap["m"]
            bean.key_word = mMap["key_word"]
        }
        // params.key is the cursor returned with the previous page.
        bean.cursor = params.key
        bean.page_size = params.requestedLoadSize.toString()

        // get the news list
        bitpushApi.news_express_by_cursor_encrypt(TripleDES.encrypt(Gson().toJson(bean))).enqueue(
                object : retrofit2.Callback<BitpushApi.BaseResponse<BitpushApi.ItemList<Home>>> {
                    override fun onFailure(call: retrofit2.Call<BitpushApi.BaseResponse<BitpushApi.ItemList<Home>>>, t: Throwable?) {
                        // keep a function for future retry
                        retry = {
                            loadAfter(params, callback)
                        }
                        // publish the error
                        networkState.postValue(NetworkState.error(t?.message ?: "unknown err"))
                    }

                    override fun onResponse(call: retrofit2.Call<BitpushApi.BaseResponse<BitpushApi.ItemList<Home>>>,
                                            response: retrofit2.Response<BitpushApi.BaseResponse<BitpushApi.ItemList<Home>>>) {
                        // A non-2xx reply arrives here rather than in onFailure, so both paths
                        // must set retry.
                        if (response.isSuccessful) {
                            val data = response.body()?.data
                            val posts = data?.item_list?.map { it } ?: emptyList()
                            retry = null
                            // A null cursor passed as the next key ends paging after this page.
                            callback.onResult(posts, data?.cursor)
                            networkState.postValue(NetworkState.LOADED)
                        } else {
                            retry = {
                                loadAfter(params, callback)
                            }
                            networkState.postValue(
                                    NetworkState.error("error code: ${response.code()}"))
                        }
                    }
                }
        )
    }

    /**
     * there is no sync on the state because paging will always call loadInitial first then wait
     * for it to return some success value before calling loadAfter.
     */
    fun retryAllFailed() {
        // Taking and clearing retry before running it keeps a repeated call from starting the same
        // load twice.
        val prevRetry = retry
        retry = null
        prevRetry?.let {
            // The executor is needed because loadInitial blocks on execute() and must not run on
            // the calling thread.
            retryExecutor.execute {
                it.invoke()
            }
        }
    }
}
