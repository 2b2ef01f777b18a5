package com.brinotia.bitpush.vo

/**
 * tags is a comma list; create_time is in Unix seconds; hidden_logo "1" hides the logo.
 */
data class MsgBean(val id: String,
                   val url: String,
                   val title: String,
                   val content: String,
                   val tags: String,
                   val create_time: Long,
                   val hidden_logo: String?
)
