/*
 * Persists user coins, profile fields, id, token and login flag through Kotpref as app-wide
 * properties.
 */
package com.brinotia.bitpush.vo

import com.chibatching.kotpref.KotprefModel

object UserCache : KotprefModel() {
    var coins_cache by stringPref(default = "")
    /**
     * Nullable entries read as null until first assigned.
     */
    var phone_cache by nullableStringPref()
    var nickname_cache by nullableStringPref()
    var profile_cache by nullableStringPref()
    var user_email_cache by stringPref()
    var id_cache by stringPref()
    var token_cache by stringPref()
    var isLogin_cache by booleanPref(default = false)
}
