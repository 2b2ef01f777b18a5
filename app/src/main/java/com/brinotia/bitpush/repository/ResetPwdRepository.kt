package com.brinotia.bitpush.repository

import java.util.HashMap

/**
 * Wraps the reset password and upload requests in a [Listing1].
 * The data operation is all handled by the repository.
 */
interface ResetPwdRepository {
    /**
     * Returns a [Listing1] with the reset password result.
     *
     * @param map
     */
    fun resetPwd(
        map: HashMap<String, String>
    ): Listing1<Any>

    /**
     * @doc: 上传图片
     * @param map
     */
    fun upLoadFile(map: HashMap<String, String>): Listing1<Any>
}
