package com.brinotia.bitpush.repository

import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.vo.MarketPrice

import java.util.HashMap

/**
 * Retrieves a set of [MarketPrice], which is wrapped in a [LiveData], and also
 * the network requests.
 * The data operation is all handled by the repository.
 */
interface MarketPriceRepository {
    /**
     * Returns a [Listing1] with a list of [MarketPrice].
     *
     * @param map 请求参数
     */
    fun marketPrice(
             map:HashMap<String,String>
    ): Listing1<BitpushApi.ItemList<MarketPrice>>
}
