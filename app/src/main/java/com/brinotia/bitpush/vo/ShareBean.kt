package com.brinotia.bitpush.vo

/**
 * A share target: icon is the drawable id the share handlers match on, name its label.
 */
data class ShareBean(val icon: Int, val name: String)
