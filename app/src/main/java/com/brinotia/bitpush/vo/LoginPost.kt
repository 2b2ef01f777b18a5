/*
 * Pairs a mobile value with a seccode value, both non-null strings.
 */
package com.brinotia.bitpush.vo

data class LoginPost(val mobile: String, val seccode: String)
