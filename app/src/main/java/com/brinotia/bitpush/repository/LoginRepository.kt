package com.brinotia.bitpush.repository

import android.arch.lifecycle.LiveData

import com.brinotia.bitpush.vo.User

/**
 * Retrieves a set of [User], which is wrapped in a [LiveData], and also
 * the network requests.
 * The data operation is all handled by the repository.
 */
interface LoginRepository {
    /**
     * Returns a [Listing1] with the logged in [User].
     *
     * @param mobile
     * @param seccode 验证码
     */
    fun login(
        mobile: String,
        seccode: String
    ): Listing1<User>

    /**
     * @doc: 获取验证码
     */
    fun getCode(mobile: String): LiveData<NetworkState>
}
