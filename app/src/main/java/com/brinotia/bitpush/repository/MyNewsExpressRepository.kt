package com.brinotia.bitpush.repository

import com.brinotia.bitpush.vo.Home

/**
 * Retrieves a set of [Home], which is wrapped in a [LiveData], and also
 * the network requests.
 * The data operation is all handled by the repository.
 */
interface MyNewsExpressRepository {
    /**
     * Returns a [Listing] of [Home]s.
     *
     * @param pageSize 每页size
     */
    fun news_express( pageSize: Int): Listing<Home>

    /**
     * @doc: 登录后获取快讯
     *
     * @param map 头部
     * @param pageSize 每页size
     */
    fun news_express(map: Map<String,String>, pageSize: Int):Listing<Home>
}
