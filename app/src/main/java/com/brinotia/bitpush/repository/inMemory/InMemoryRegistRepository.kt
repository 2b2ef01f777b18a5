/*
 * Sends the SMS code request and a registration request built from a caller's map, each as the
 * TripleDES.encrypt output of its Gson JSON. Results arrive as NetworkState values on two
 * long-lived LiveData, networkStateCode for getCode and networkState for regist. A busy flag
 * shared by both methods makes a call made during a pending request send nothing and return at
 * once.
 */
package com.brinotia.bitpush.repository.inMemory

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.repository.Listing1
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.repository.RegistRepository
import com.brinotia.bitpush.util.TripleDES
import com.brinotia.bitpush.vo.PostBean
import com.brinotia.bitpush.vo.User
import com.google.gson.Gson

import java.util.HashMap

import retrofit2.Call
import retrofit2.Response

class InMemoryRegistRepository(private val bitpushApi: BitpushApi) : RegistRepository {

    /**
     * Set before enqueueing and cleared in every callback branch of both getCode and regist.
     */
    private var isRequestInProgress = false
    val networkState = MutableLiveData<NetworkState>()

    val networkStateCode = MutableLiveData<NetworkState>()

    override fun getCode(mobile : String): LiveData<NetworkState> {
        networkStateCode.postValue(NetworkState.LOADING)
        // LOADING has already been posted when this early return fires, so a call blocked by a
        // pending regist returns networkStateCode showing only LOADING.
        if (isRequestInProgress) return networkStateCode
        isRequestInProgress = true

        val bean = PostBean().apply {
            m = "user_sendsms"
            mobilephone = mobile
        }

        bitpushApi.appSendSeccode_encrypt(TripleDES.encrypt(Gson().toJson(bean))).enqueue(object : retrofit2.Callback<BitpushApi.BaseResponse<Any>> {
            override fun onFailure(call: Call<BitpushApi.BaseResponse<Any>>?, t: Throwable?) {
                networkStateCode.postValue(NetworkState.error(t?.message ?: "unknown err"))
                isRequestInProgress = false
            }

            override fun onResponse(call: Call<BitpushApi.BaseResponse<Any>>?, response: Response<BitpushApi.BaseResponse<Any>>) {
                if(response.isSuccessful){
                    if (response.body()?.code == 1000) {
                        networkStateCode.postValue(NetworkState.errorNoRetry(response.body()?.message))
                    }else{
                        networkStateCode.postValue(NetworkState.error(response.body()?.message))
                    }
                }else{
                    networkStateCode.postValue(NetworkState.error("error code: ${response.code()}"))
                }
                isRequestInProgress = false
            }
        })

        return networkStateCode
    }

    /**
     * The map is serialized as it stands, so its keys become the JSON field names sent through
     * user_login_encrypt. No PostBean is built here, unlike in getCode.
     */
    override fun regist(map: HashMap<String, String>): Listing1<User> {

        networkState.postValue(NetworkState.LOADING)
        val data = MutableLiveData<User>()
        if (isRequestInProgress) return Listing1(data, networkState)

        isRequestInProgress = true
        bitpushApi.user_login_encrypt(TripleDES.encrypt(Gson().toJson(map))).enqueue(object : retrofit2.Callback<BitpushApi.BaseResponse<User>> {
            override fun onFailure(call: Call<BitpushApi.BaseResponse<User>>?, t: Throwable?) {
                networkState.postValue(NetworkState.error(t?.message ?: "unknown err"))
                isRequestInProgress = false
            }

            override fun onResponse(call: Call<BitpushApi.BaseResponse<User>>, response: Response<BitpushApi.BaseResponse<User>>) {
                if(response.isSuccessful){
                    // A body code of 1000 posts errorNoRetry with the server message, and any
                    // other code posts a plain error. In both cases the outcome reaches callers
                    // through networkState.
                    if (response.body()?.code == 1000) {
                        networkState.postValue(NetworkState.errorNoRetry(response.body()?.message))
                    }else{
                        networkState.postValue(NetworkState.error(response.body()?.message))
                    }
                }else{
                    // A non-2xx status becomes a message such as "error code: 404".
                    networkState.postValue(NetworkState.error("error code: ${response.code()}"))
                }
                // Cleared after every response branch, so either method can send a request again.
                isRequestInProgress = false
            }
        })

        return Listing1(data, networkState)
    }
}
