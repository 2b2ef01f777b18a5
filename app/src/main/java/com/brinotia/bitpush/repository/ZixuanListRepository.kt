package com.brinotia.bitpush.repository

import com.brinotia.bitpush.vo.MarketCoin

import java.util.HashMap

/**
 * Retrieves a set of [MarketCoin], which is wrapped in a [LiveData], and also
 * the network requests.
 * The data operation is all handled by the repository.
 */
interface ZixuanListRepository {
    /**
     * Returns a [Listing] of [MarketCoin]s.
     *
     * @param map 参数
     */
    fun postsOfHome(map: HashMap<String, String>?): Listing<MarketCoin>

}
