package com.brinotia.bitpush.vo

/**
 * VIP state: status "1" valid until exp_time (Unix seconds), "2" expired, anything else none.
 */
data class SubBean(val status: String, val exp_time: Long)
