/*
 * Pages articles of one category from the remote API into a Paging library list, keyed by a cursor
 * string the server returns. loadInitial runs the first request synchronously with a blocking
 * execute, while loadAfter enqueues each later request asynchronously. Both serialize a PostBean
 * to JSON and encrypt it with TripleDES before sending. Each outcome is posted to networkState,
 * and also to initialLoad for the first page. A failure stores a closure that retryAllFailed later
 * runs on retryExecutor.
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
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException
import java.util.concurrent.Executor

class PageKeyedMyListDataSource(
        private val categoryId: String,
        private val bitpushApi: BitpushApi,
        private val retryExecutor: Executor
) : PageKeyedDataSource<String, Home>() {

    // keep a function reference for the retry event
    private var retry: (() -> Any)? = null

    /**
     * LiveData of network errors.
     */
    val networkState: MutableLiveData<NetworkState> = MutableLiveData()
    /**
     * Reports only the first page's state, so the UI can tell the first load apart from later
     * appends.
     */
    val initialLoad: MutableLiveData<NetworkState> = MutableLiveData()

    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<String, Home>) {
        // loading earlier pages is not supported
    }

    override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<String, Home>) {
        networkState.postValue(NetworkState.LOADING)
        val mPostBean = PostBean()
        mPostBean.m="get_articles"
        mPostBean.category_id = categoryId
        // The key is the cursor the previous page passed as its next key, so the server continues
        // from where that page ended.
        mPostBean.cursor = params.key
        mPostBean.page_size = params.requestedLoadSize.toString()
        val str_json: String = Gson().toJson(mPostBean)
        val encrypt= TripleDES.encrypt(str_json)
        bitpushApi.get_articles_by_cursor_encrypt(encrypt).enqueue(object :
                Callback<BaseResponse<ItemList<Home>>> {
            override fun onFailure(call: Call<BaseResponse<ItemList<Home>>>?, t: Throwable?) {
                // The closure captures the same params and callback, so a retry resends the same
                // cursor and feeds the same callback.
                retry = { loadAfter(params, callback) }
                val error = t?.message ?: "unknown err"
                networkState.postValue(NetworkState.error(error))
            }

            override fun onResponse(
                    call: Call<BaseResponse<ItemList<Home>>>,
                    response: Response<BaseResponse<ItemList<Home>>>
            ) {
                if (response.isSuccessful) {
                    val body = response.body()
                    // A null body, data or item_list yields an empty page instead of an error;
                    // otherwise the items are copied into a new ArrayList.
                    val items = body?.data?.item_list?.let { ArrayList(it)} ?: emptyList()
                    retry = null
                    // A null cursor as the next key tells the paging library that no pages follow,
                    // so loadAfter stops being called.
                    callback.onResult(items, body?.data?.cursor)
                    networkState.postValue(NetworkState.LOADED)
                } else {
                    retry = {
                        loadAfter(params, callback)
                    }
                    networkState.postValue(
                            NetworkState.error("error code: ${response.code()}")
                    )
                }
            }
        })
    }

    override fun loadInitial(params: LoadInitialParams<String>, callback: LoadInitialCallback<String, Home>) {
        val mPostBean = PostBean()
        mPostBean.m="get_articles"
        mPostBean.category_id = categoryId
        mPostBean.page_size = params.requestedLoadSize.toString()
        val str_json: String = Gson().toJson(mPostBean)
        val encrypt= TripleDES.encrypt(str_json)
        val call = bitpushApi.get_articles_encrypt(encrypt)
        // update network states.
        // we also provide an initial load state to the listeners so that the UI can know when the
        // very first list is loaded.
        initialLoad.postValue(NetworkState.LOADING)
        try {
            val response = call.execute()
            // A non-2xx response becomes an IOException, so it takes the same catch path as a
            // network failure.
            if (!response.isSuccessful) throw IOException("error code: ${response.code()}")
            val body = response.body()
            val items = body?.data?.item_list?.let { ArrayList(it)} ?: emptyList()
            retry = null
            // since we are in background thread now, post the values instead of setting them
            networkState.postValue(NetworkState.LOADED)
            initialLoad.postValue(NetworkState.LOADED)
            // The null previous key means loadBefore is never requested; the server's cursor
            // becomes the key for the first loadAfter.
            callback.onResult(items, null, body?.data?.cursor)
        } catch (ioException: IOException) {
            retry = {
                loadInitial(params, callback)
            }
            val error = NetworkState.error(ioException.message ?: "unknown error")
            networkState.postValue(error)
            initialLoad.postValue(error)
        }

    }

    /**
     * Re-runs the last failed load, if any, on the retry executor.
     */
    fun retryAllFailed() {
        val prevRetry = retry
        // The stored closure is cleared before it runs, so a second call cannot start the same
        // load twice. A load that fails again stores a fresh closure.
        retry = null
        prevRetry?.let {
            retryExecutor.execute {
                it.invoke()
            }
        }
    }

}
