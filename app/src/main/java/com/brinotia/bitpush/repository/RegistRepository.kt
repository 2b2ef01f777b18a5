package com.brinotia.bitpush.repository

import android.arch.lifecycle.LiveData

import com.brinotia.bitpush.vo.User

import java.util.HashMap

/**
 * Retrieves a set of [User], which is wrapped in a [LiveData], and also
 * the network requests.
 * The data operation is all handled by the repository.
 */
interface RegistRepository {
    /**
     * Returns a [Listing1] with the registered [User].
     *
     * @param map
     */
    fun regist(
        map: HashMap<String, String>
    ): Listing1<User>

    /**
     * @doc: 获取验证码
     */
    fun getCode(mobile: String): LiveData<NetworkState>
}
