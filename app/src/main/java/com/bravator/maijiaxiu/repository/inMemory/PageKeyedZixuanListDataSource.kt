/*
 * Pages a cursor-keyed list of MarketCoin items from an encrypted request, for the Paging library.
 * loadInitial fetches the first page synchronously, and loadAfter fetches each later page
 * asynchronously with the cursor the previous response returned. Both write their parameters into
 * the shared mMap, serialize it with Gson, encrypt it with TripleDES and pass it to
 * zixuan_encrypt. A failed load stores a closure that repeats it, and retryAllFailed runs that
 * closure on retryExecutor. networkState and initialLoad publish load status to observers.
 */
package com.bravator.maijiaxiu.repository.inMemory

import android.arch.lifecycle.MutableLiveData
import android.arch.paging.PageKeyedDataSource
import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.util.TripleDES
import com.brinotia.bitpush.vo.MarketCoin
import com.google.gson.Gson
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.Executor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PageKeyedZixuanListDataSource(
        private val mMap: HashMap<String, String>?,
        private val bitpushApi: BitpushApi,
        private val retryExecutor: Executor
) : PageKeyedDataSource<String, MarketCoin>() {

    /**
     * Repeats the most recent failed load; a success clears it, and retryAllFailed clears it when
     * it runs it.
     */
    private var retry: (() -> Any)? = null
    /**
     * Reports every load, while initialLoad reports only the first page.
     */
    val networkState = MutableLiveData<NetworkState>()
    val initialLoad = MutableLiveData<NetworkState>()

    override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<String, MarketCoin>) {
        networkState.postValue(NetworkState.LOADING)
        // Writes into the map shared with the factory, so the cursor stays there until loadInitial
        // removes it.
        mMap?.put("cursor", params.key)
        mMap?.put("page_size", params.requestedLoadSize.toString())
        val encrypted = TripleDES.encrypt(Gson().toJson(mMap))
        bitpushApi.zixuan_encrypt(encrypted).enqueue(object : Callback<BitpushApi.BaseResponse<BitpushApi.ItemList<MarketCoin>>> {
            override fun onFailure(call: Call<BitpushApi.BaseResponse<BitpushApi.ItemList<MarketCoin>>>?, t: Throwable?) {
                retry = {
                    loadAfter(params, callback)
                }

                val error = t?.message ?: "unknown err"
                networkState.postValue(NetworkState.error(error))
            }

            override fun onResponse(
                    call: Call<BitpushApi.BaseResponse<BitpushApi.ItemList<MarketCoin>>>,
                    response: Response<BitpushApi.BaseResponse<BitpushApi.ItemList<MarketCoin>>>
            ) {
                if (response.isSuccessful) {
                    val data = response.body()?.data
                    // A missing body, data or item_list yields an empty page instead of an error.
                    val items = data?.item_list?.map { it } ?: emptyList()

                    retry = null
                    // A null cursor gives a null next key, which tells Paging there are no more
                    // pages.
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


    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<String, MarketCoin>) {
        // nothing is loaded before the initial page
    }


    override fun loadInitial(params: LoadInitialParams<String>, callback: LoadInitialCallback<String, MarketCoin>) {
        // Removes any cursor a previous source left in the shared map, so the first page starts
        // from the beginning.
        mMap?.remove("cursor")
        val encrypted = TripleDES.encrypt(Gson().toJson(mMap))
        val call = bitpushApi.zixuan_encrypt(encrypted)

        initialLoad.postValue(NetworkState.LOADING)

        try {
            // Blocks the calling thread, which is acceptable because Paging calls loadInitial off
            // the main thread.
            val response = call.execute()
            // Turns a non-2xx status into an IOException, so HTTP errors and network errors share
            // the catch path below.
            if (!response.isSuccessful) throw IOException("error code: ${response.code()}")
            val data = response.body()?.data
            val items = data?.item_list?.map { it } ?: emptyList()

            retry = null
            networkState.postValue(NetworkState.LOADED)
            initialLoad.postValue(NetworkState.LOADED)

            // The previous key is null because loadBefore never loads anything.
            callback.onResult(items, null, data?.cursor)
        } catch (ioException: IOException) {
            retry = {
                loadInitial(params, callback)
            }

            val error = NetworkState.error(ioException.message ?: "unknown error")
            networkState.postValue(error)
            initialLoad.postValue(error)
        }

    }

    fun retryAllFailed() {
        val prevRetry = retry
        // Clearing before running means each stored retry runs at most once; if it fails again, it
        // stores a new one.
        retry = null
        prevRetry?.let {
            retryExecutor.execute {
                it.invoke()
            }
        }
    }
}
