/*
 * Item data with eleven constructor fields that take part in equals and hashCode; isHeader, flag
 * and shareimg are body properties and are left out of both.
 */
package com.brinotia.bitpush.vo

data class Home(val id: String,
                val img: String,
                val big_img: String,
                val title: String,
                val link: String,
                val time: Long,
                val create_time: Long,
                val comment_num: String,
                val category: String,
                val source: String,
                val content: String
) {

    var isHeader: Boolean = false
    var flag:Boolean=false
    var shareimg:String?= null
}
