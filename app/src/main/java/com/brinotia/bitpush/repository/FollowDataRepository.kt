package com.brinotia.bitpush.repository

import com.brinotia.bitpush.api.BitpushApi

import java.util.HashMap

/**
 * Retrieves a set of [BitpushApi.Guanzhu], which is wrapped in a [LiveData], and also
 * the network requests.
 * The data operation is all handled by the repository.
 */
interface FollowDataRepository {
    /**
     * Returns a [Listing1] with the [BitpushApi.Guanzhu] data.
     *
     * @param map 请求参数
     */
    fun followData(
        map:HashMap<String,String>
    ): Listing1<BitpushApi.Guanzhu>
}
