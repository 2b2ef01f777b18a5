/*
 * Sends an image upload and a password reset through BitpushApi, and reports each outcome through
 * one networkState LiveData that both methods and every listing they return share. The
 * isRequestInProgress flag lets only one request of either kind run at a time; a call made while
 * one is pending just posts LOADING again. Each call sets the flag, posts LOADING, enqueues the
 * Retrofit call and returns at once. The callback later posts the final state and clears the flag.
 * A body code of 1000 counts as success.
 */
package com.brinotia.bitpush.repository.inMemory

import android.arch.lifecycle.MutableLiveData
import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.repository.Listing1
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.repository.ResetPwdRepository
import com.brinotia.bitpush.vo.UserCache
import java.io.File
import java.util.HashMap
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 仅限内存数据。
 */
class InMemoryResetPwdRepository constructor(
    private val bitpushApi: BitpushApi) : ResetPwdRepository {


    /**
     * Set before enqueue and cleared only inside the callbacks.
     */
    private var isRequestInProgress = false

    val networkState = MutableLiveData<NetworkState>()

    override fun upLoadFile(map: HashMap<String, String>): Listing1<Any> {

        val uploadLiveData = MutableLiveData<Any>()

        // Overlap guard: returns an empty data LiveData and sends nothing.
        if (isRequestInProgress) {
            networkState.postValue(NetworkState.LOADING)
            return Listing1(uploadLiveData, networkState
            )
        }

        isRequestInProgress = true
        networkState.postValue(NetworkState.LOADING)
        // Adds post to the caller's own map; the multipart body sets its own post part below.
        map.put("post","1")

        // The upload entry must hold a local file path.
        val file = File(map.get("upload"))
        val requestBody =  RequestBody.create(MediaType.parse("multipart/form-data"), file)

        val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        //这里定义了背后台接受图片流的名称，比如你希望后台接受的名称为imgFile，这里就必须设置为imgFile
        multipartBuilder.addFormDataPart("upload", file.name, requestBody)
        multipartBuilder.addFormDataPart("post","1")
        multipartBuilder.addFormDataPart("uid",map.get("uid"))
        multipartBuilder.addFormDataPart("token",map.get("token"))
        multipartBuilder.addFormDataPart("m",map.get("m"))

        // Only the parts list is passed, and the callback runs after this method has already
        // returned.
        bitpushApi.upLoadFile(multipartBuilder.build().parts()).enqueue(object : Callback<BitpushApi.BaseResponse<BitpushApi.Image>> {
            override fun onFailure(call: Call<BitpushApi.BaseResponse<BitpushApi.Image>>, t: Throwable?) {
                networkState.postValue(NetworkState.error(t?.message ?: "unknown err"))
                isRequestInProgress = false
            }

            override fun onResponse(call: Call<BitpushApi.BaseResponse<BitpushApi.Image>>, response: Response<BitpushApi.BaseResponse<BitpushApi.Image>>) {
                if (response.isSuccessful) {
                    // A 2xx reply can still fail: a null body gives null != 1000, so it also lands
                    // in the error branch.
                    if(response.body()?.code!=1000){
                        networkState.postValue(NetworkState.error(response.body()?.message))
                    }
                    else{
                        // Caches the returned pic, which is null if data or pic is missing.
                        UserCache.profile_cache= response.body()?.data?.pic
                        // Success is posted through errorNoRetry with the server message.
                        networkState.postValue(NetworkState.errorNoRetry(response.body()?.message))
                    }
                } else {
                    // For example, HTTP 500 posts "error code: 500".
                    networkState.postValue(NetworkState.error("error code: ${response.code()}"))
                }
               // Cleared on every onResponse path so the next call is accepted.
               isRequestInProgress=false
            }
        })

        return Listing1(
            data = uploadLiveData,
            networkState = networkState
        )
    }

    override fun resetPwd(map: HashMap<String, String>): Listing1<Any> {
       val resetPwdLiveData = MutableLiveData<Any>()

        if (isRequestInProgress) {
            networkState.postValue(NetworkState.LOADING)
            return Listing1(resetPwdLiveData, networkState)
        }

        isRequestInProgress = true
        networkState.postValue(NetworkState.LOADING)
        map.put("post","1")
        bitpushApi.resetPwd(map).enqueue(object : Callback<BitpushApi.BaseResponse<Any>> {
            override fun onFailure(call: Call<BitpushApi.BaseResponse<Any>>, t: Throwable?) {
                networkState.postValue(NetworkState.error(t?.message ?: "unknown err"))
                isRequestInProgress = false
            }

            override fun onResponse(call: Call<BitpushApi.BaseResponse<Any>>, response: Response<BitpushApi.BaseResponse<Any>>) {
                if (response.isSuccessful) {
                    // Same 1000 check as upLoadFile, but nothing is cached on success.
                    if(response.body()?.code!=1000){
                        networkState.postValue(NetworkState.error(response.body()?.message))
                    }
                    else{
                        networkState.postValue(NetworkState.errorNoRetry(response.body()?.message))
                    }
                } else {
                    networkState.postValue(NetworkState.error("error code: ${response.code()}"))
                }
                isRequestInProgress=false
            }
        })

        return Listing1(
            data = resetPwdLiveData,
            networkState = networkState
        )
    }


}
