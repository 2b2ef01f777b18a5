/*
 * Feeds a paged list of Home items for one category from the remote API, paging forward only by a
 * cursor the server returns. The first page is fetched synchronously, along with a header banner
 * request whose failure is only logged. Later pages are fetched asynchronously. Each request
 * serializes a PostBean with Gson and passes it through TripleDES.encrypt before the call.
 * Failures store a closure in retry, and retryAllFailed re-runs that closure on the retry
 * executor.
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
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException
import java.util.concurrent.Executor

class PageKeyedHomeDataSource(private val categoryId: String, private val bitpushApi: BitpushApi, private val retryExecutor: Executor)
    : PageKeyedDataSource<String, Home>() {

    /**
     * Holds the last failed load, or null after a success.
     */
    private var retry: (() -> Any)? = null

    /**
     * networkState follows every load, while initialLoad follows only the first page.
     */
    val networkState = MutableLiveData<NetworkState>()
    val initialLoad = MutableLiveData<NetworkState>()

    /**
     * Set during loadInitial, and may be posted null when the banner response has no body, data or
     * item_list.
     */
    val homeHeaderBanner = MutableLiveData<List<Home>>()


    /**
     * Left empty because no previous key is ever passed, so the list only grows forward.
     */
    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<String, Home>) {
    }

    override fun loadInitial(params: LoadInitialParams<String>, callback: LoadInitialCallback<String, Home>) {
        val bean = PostBean().apply {
            m = "get_articles"
            category_id = categoryId
            page_size = params.requestedLoadSize.toString()
        }
        val data = TripleDES.encrypt(Gson().toJson(bean))
        val call = bitpushApi.get_articles_encrypt(data)
        initialLoad.postValue(NetworkState.LOADING)
        try {
            val response = call.execute()
            // An HTTP error status fails the first page as a network error does.
            if (!response.isSuccessful) throw IOException("error code: ${response.code()}")
            val result = response.body()
            // A null body, data or item_list gives an empty page rather than an error.
            val items = result?.data?.item_list?.run {
                ArrayList<Home>(this)
            } ?: listOf()
            // Cleared before the banner call, so a banner failure leaves nothing to retry.
            retry = null
            try {
                val bannerBean = PostBean().apply {
                    m = "recommended_banner"
                    request_times = (System.currentTimeMillis() / 100).toString()
                }
                val bannerData = TripleDES.encrypt(Gson().toJson(bannerBean))
                val bannerResponse = bitpushApi.recommended_banner_encrypt(bannerData).execute()
                val bannerResult = bannerResponse.body()
                val banners = bannerResult?.data?.item_list
                homeHeaderBanner.postValue(banners)
            }catch (e: Exception){
                e.printStackTrace()
            }
            networkState.postValue(NetworkState.LOADED)
            initialLoad.postValue(NetworkState.LOADED)
            // Passes null as the previous key, and the returned cursor becomes the key for the
            // first loadAfter. A null cursor means no further pages are loaded.
            callback.onResult(items, null, result?.data?.cursor)

        } catch (e: IOException) {
            retry = {
                loadInitial(params, callback)
            }
            val error = NetworkState.error(e.message ?: "unknown error")
            networkState.postValue(error)
            initialLoad.postValue(error)
        }

    }

    override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<String, Home>) {
        networkState.postValue(NetworkState.LOADING)
        val bean = PostBean().apply {
            m = "get_articles"
            category_id = categoryId
            cursor = params.key
            page_size = params.requestedLoadSize.toString()
        }
        val data = TripleDES.encrypt(Gson().toJson(bean))
        val call = bitpushApi.get_articles_by_cursor_encrypt(data)
        // enqueue returns at once, and the result arrives later on Retrofit's callback thread.
        call.enqueue(object : Callback<BitpushApi.BaseResponse<BitpushApi.ItemList<Home>>> {
            override fun onFailure(call: Call<BitpushApi.BaseResponse<BitpushApi.ItemList<Home>>>?, t: Throwable?) {
                retry = {
                    loadAfter(params, callback)
                }
                networkState.postValue(NetworkState.error(t?.message ?: "unknown err"))
            }

            override fun onResponse(
                call: Call<BitpushApi.BaseResponse<BitpushApi.ItemList<Home>>>,
                response: Response<BitpushApi.BaseResponse<BitpushApi.ItemList<Home>>>
            ) {
                // A non-2xx status is handled like onFailure, storing the same retry closure.
                if (response.isSuccessful) {
                    val body = response.body()
                    val result = body?.data
                    val items = result?.item_list?.run {
                        ArrayList<Home>(this)
                    } ?: listOf()
                    retry = null
                    // The new cursor is the next key, and a null cursor stops further loadAfter
                    // calls.
                    callback.onResult(items, result?.cursor)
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

    /**
     * Copying and then clearing retry means a second call before the rerun does nothing. A new
     * failure during the rerun stores a fresh closure. Running on retryExecutor keeps the blocking
     * loadInitial off the caller's thread.
     */
    fun retryAllFailed() {
        val prevRetry = retry
        retry = null
        prevRetry?.let {
            retryExecutor.execute {
                it.invoke()
            }
        }
    }
}
