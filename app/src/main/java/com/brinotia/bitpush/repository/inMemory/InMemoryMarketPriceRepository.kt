/*
 * Fetches one page of market prices per call and keeps the cursor the server returns for use in
 * the next page request. marketPrice edits the caller's query map and enqueues it through
 * BitpushApi. On a 1000 body code it posts the item list to a LiveData created for that call,
 * marked as a follow-on page when the request carried a cursor key. A busy flag turns calls made
 * during a pending request into a bare LOADING.
 */
package com.brinotia.bitpush.repository.inMemory

import android.arch.lifecycle.MutableLiveData

import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.repository.Listing1
import com.brinotia.bitpush.repository.MarketPriceRepository
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.vo.MarketPrice

import java.util.HashMap

import retrofit2.Call
import retrofit2.Response

class InMemoryMarketPriceRepository(private val bitpushApi: BitpushApi) : MarketPriceRepository {

    private var isRequestInProgress = false
    /**
     * Overwritten by each 1000 response's cursor and written into the next request whose map has a
     * cursor key. It becomes null if the returned list has no cursor.
     */
    var mCursor: String? = ""
    val networkState = MutableLiveData<NetworkState>()

    override fun marketPrice(map: HashMap<String, String>): Listing1<BitpushApi.ItemList<MarketPrice>> {
        val data = MutableLiveData<BitpushApi.ItemList<MarketPrice>>()
        if (isRequestInProgress) {
            networkState.postValue(NetworkState.LOADING)
            return Listing1(data, networkState)
        }

        isRequestInProgress = true
        networkState.postValue(NetworkState.LOADING)

        // Only the presence of the key matters here, since the caller's value is replaced by the
        // saved cursor. The caller's map is changed in place, and the post entry below is added to
        // it as well.
        if (map.containsKey("cursor")) {
            map["cursor"] = mCursor.toString()
        }

        map["post"] = "1"

        bitpushApi.market_price(map)
                .enqueue(object : retrofit2.Callback<BitpushApi.BaseResponse<BitpushApi.ItemList<MarketPrice>>> {
                    override fun onFailure(call: Call<BitpushApi.BaseResponse<BitpushApi.ItemList<MarketPrice>>>?, t: Throwable?) {
                        networkState.postValue(NetworkState.error(t?.message ?: "unknown err"))
                        isRequestInProgress = false
                    }

                    override fun onResponse(call: Call<BitpushApi.BaseResponse<BitpushApi.ItemList<MarketPrice>>>, response: Response<BitpushApi.BaseResponse<BitpushApi.ItemList<MarketPrice>>>) {

                        if (response.isSuccessful) {
                            if (response.body()?.code == 1000) {
                                val itemList = response.body()?.data
                                mCursor = itemList?.cursor
                                // Example: a first call without a cursor key gives isLoadMore
                                // false. A later call whose map has a cursor key sends the saved
                                // cursor and gives isLoadMore true.
                                itemList?.isLoadMore = map.containsKey("cursor")
                                data.postValue(itemList)
                                networkState.postValue(NetworkState.errorNoRetry(response.body()?.message))
                            } else {
                                networkState.postValue(NetworkState.error(response.body()?.message))
                            }
                        } else {
                            networkState.postValue(NetworkState.error("error code: ${response.code()}"))
                        }
                        isRequestInProgress = false
                    }
                })

        return Listing1(data, networkState)
    }
}
