package com.brinotia.bitpush.repository

import com.brinotia.bitpush.vo.User

import java.util.HashMap

/**
 * Retrieves a set of [User], which is wrapped in a [LiveData], and also
 * the network requests.
 * The data operation is all handled by the repository.
 */
interface LoginEmailOrPhoneRepository {
    /**
     * Returns a [Listing1] with the logged in [User].
     *
     * @param map 登录参数
     */
    fun login(
        map: HashMap<String, String>
    ): Listing1<User>
}
