/*
 * Logs a user in with the caller's credential map and, on success, stores the returned profile and
 * token in UserCache. The whole map is turned into JSON and encrypted with TripleDES before
 * sending. Like the follow repository, it uses isRequestInProgress so that a call made while
 * another is pending gets only LOADING and an empty result LiveData. networkState is shared across
 * calls.
 */
package com.brinotia.bitpush.repository.inMemory

import android.arch.lifecycle.MutableLiveData
import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.repository.Listing1
import com.brinotia.bitpush.repository.LoginEmailOrPhoneRepository
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.util.TripleDES
import com.brinotia.bitpush.vo.User
import com.brinotia.bitpush.vo.UserCache
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

class InMemoryLoginEmailOrPhoneRepository(private val bitpushApi: BitpushApi) : LoginEmailOrPhoneRepository {
    val networkState = MutableLiveData<NetworkState>()
    private var isRequestInProgress = false
    override fun login(map: HashMap<String, String>): Listing1<User> {
        val resultData = MutableLiveData<User>()
        if (isRequestInProgress) {
            networkState.postValue(NetworkState.LOADING)

            return Listing1(
                data = resultData,
                networkState = networkState
            )
        }

        isRequestInProgress = true
        networkState.postValue(NetworkState.LOADING)
        // Every key and value in the map goes into the encrypted payload.
        val encrypt = TripleDES.encrypt(Gson().toJson(map))
        bitpushApi.user_login_encrypt(encrypt).enqueue(object : Callback<BitpushApi.BaseResponse<User>> {
            override fun onFailure(call: Call<BitpushApi.BaseResponse<User>>?, t: Throwable?) {
                networkState.postValue(NetworkState.error(t?.message ?: "unknown err"))
                isRequestInProgress = false
            }

            override fun onResponse(call: Call<BitpushApi.BaseResponse<User>>, response: Response<BitpushApi.BaseResponse<User>>) {
                if (response.isSuccessful) {
                    if (response.body()?.code == 1000) {
                        val data = response.body()?.data
                        // UserCache is filled in synchronously before resultData is posted, so an
                        // observer that reacts to the User finds the cache already set.
                        UserCache.isLogin_cache = true
                        UserCache.nickname_cache = data!!.nickname
                        UserCache.user_email_cache = data.user_email
                        UserCache.profile_cache = data.profile
                        UserCache.id_cache = data.id
                        UserCache.token_cache = data.token
                        // The server message is posted as a no-retry state before the user data.
                        networkState.postValue(NetworkState.errorNoRetry(response.body()?.message))
                        resultData.postValue(data)
                    } else {
                        networkState.postValue(NetworkState.error(response.body()?.message))
                    }
                } else {
                    networkState.postValue(NetworkState.error("error code: ${response.code()}"))
                }
                // Cleared for every response outcome, including non-1000 codes and HTTP errors.
                isRequestInProgress = false
            }
        })
        return Listing1(
            data = resultData,
            networkState = networkState
        )
    }
}
