/*
 * One ad entry: image, link and title, all non-null strings.
 */
package com.brinotia.bitpush.vo

data class AdsBean(val image: String,
                   val link: String,
                   val title: String
)
