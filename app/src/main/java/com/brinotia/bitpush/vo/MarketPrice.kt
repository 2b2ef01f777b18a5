package com.brinotia.bitpush.vo

/**
 * change_24h_str is filled by the client; the table finds its columns by these field names.
 */
data class MarketPrice(val coin_id: String,
                       val market_cap: String,
                       val volume_24h: String,
                       val price: String,
                       val change_24h: Double,
                       val change_24h_str: String,
                       val coin: MarketCoin,
                       val total_supply: String
)
