package com.brinotia.bitpush

import android.os.Handler
import android.os.Looper
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * When a reply says the session has expired (code 1002), the user is sent to the login screen.
 */
class TokenInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        try {
            if (JSONObject(response.peekBody(Long.MAX_VALUE).string()).optInt("code") == 1002) {
                Handler(Looper.getMainLooper()).post { MyApplication.startLogin() }
            }
        } catch (e: JSONException) {
            // Not a JSON object: nothing to check.
        }
        return response
    }
}
