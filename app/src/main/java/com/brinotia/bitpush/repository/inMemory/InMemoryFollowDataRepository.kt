/*
 * Sends a follow request and returns a Listing1 that pairs a new per-call result LiveData with the
 * shared networkState. The isRequestInProgress flag blocks overlapping calls: a call made while
 * one is pending only posts LOADING, and its result LiveData never gets a value. On code 1000 with
 * data, the data is posted and its coin ids are merged into UserCache.coins_cache. Every callback
 * path clears the flag, so the next call can go ahead.
 */
package com.brinotia.bitpush.repository.inMemory

import android.arch.lifecycle.MutableLiveData
import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.repository.FollowDataRepository
import com.brinotia.bitpush.repository.Listing1
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.util.Utils
import com.brinotia.bitpush.vo.UserCache
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

class InMemoryFollowDataRepository(private val bitpushApi: BitpushApi) : FollowDataRepository {
    /**
     * One instance serves every call, so observers of an earlier Listing1 also see the states of
     * later requests.
     */
    val networkState = MutableLiveData<NetworkState>()
    /**
     * Set before enqueue and cleared in each callback path.
     */
    private var isRequestInProgress = false
    override fun followData(map: HashMap<String, String>): Listing1<BitpushApi.Guanzhu> {
        val resultData = MutableLiveData<BitpushApi.Guanzhu>()
        if (isRequestInProgress) {
            networkState.postValue(NetworkState.LOADING)

            return Listing1(
                data = resultData,
                networkState = networkState
            )
        }

        isRequestInProgress = true
        networkState.postValue(NetworkState.LOADING)

        // This writes into the caller's own HashMap, so the caller sees "post" set to "1" after
        // the call.
        map.put("post", "1")


        bitpushApi.guanzhu(map).enqueue(object : Callback<BitpushApi.BaseResponse<BitpushApi.Guanzhu>> {
            override fun onFailure(call: Call<BitpushApi.BaseResponse<BitpushApi.Guanzhu>>?, t: Throwable?) {
                networkState.postValue(NetworkState.error(t?.message ?: "unknown err"))
                isRequestInProgress = false
            }

            override fun onResponse(call: Call<BitpushApi.BaseResponse<BitpushApi.Guanzhu>>, response: Response<BitpushApi.BaseResponse<BitpushApi.Guanzhu>>) {
                if (response.isSuccessful) {
                    if (response.body()?.code == 1000) {
                        val data = response.body()?.data
                        if (data != null) {
                            resultData.postValue(data)
                            if (data.coins.isNotEmpty())
                            {
                                // For coins with ids 5 and 9 this builds "5,9,", with a trailing
                                // comma.
                                var coinIds=""
                                for (coin in data.coins)
                                {
                                    coinIds += "${coin.id},"
                                }
                                // Add the followed coin ids to the comma-separated cache, each id once
                                UserCache.coins_cache = Utils.getCoinsStr((UserCache.coins_cache + "," + coinIds).split(","))
                            }
                        }
                        // On code 1000 the server message is posted as a no-retry state, whether
                        // or not data was null.
                        networkState.postValue(NetworkState.errorNoRetry(response.body()?.message))

                    } else {
                        networkState.postValue(NetworkState.error(response.body()?.message))
                    }
                } else {
                    // Non-2xx HTTP replies report only the status code.
                    networkState.postValue(NetworkState.error("error code: ${response.code()}"))
                }
                isRequestInProgress = false
            }
        })
        return Listing1(
            data = resultData,
            networkState = networkState
        )
    }

}
