/*
 * A user record; nickname and profile may be null, while id, token and user_email may not.
 */
package com.brinotia.bitpush.vo

data class User(val id: String,
                val token: String,
                val nickname: String?,
                val user_email: String,
                val profile: String?
)
