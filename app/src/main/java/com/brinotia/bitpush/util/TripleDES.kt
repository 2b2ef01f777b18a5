package com.brinotia.bitpush.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the JSON of a request for the "__encrypt" field. The backend uses the same key;
 * replies are plain JSON, so there is no decrypt.
 */
object TripleDES {
    private const val KEY = "bitpushDESedeRequestKey1"

    @JvmStatic
    fun encrypt(data: String): String {
        val cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(KEY.toByteArray(Charsets.US_ASCII), "DESede"))
        return Base64.encodeToString(cipher.doFinal(data.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
