package com.brinotia.bitpush.vo

/**
 * Request fields; Gson leaves the null ones out.
 */
class PostBean {
    var m: String? = null
    var category_id: String? = null
    var page_size: String? = null
    var cursor: String? = null
    var key_word: String? = null
    var request_times: String? = null
    var mobilephone: String? = null
    var code: String? = null
}
