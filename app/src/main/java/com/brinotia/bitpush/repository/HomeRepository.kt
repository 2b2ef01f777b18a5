package com.brinotia.bitpush.repository

import com.brinotia.bitpush.vo.Home

/**
 * Retrieves a set of [Home], which is wrapped in a [LiveData], and also
 * the network requests.
 * The data operation is all handled by the repository.
 */
interface HomeRepository {
    /**
     * Returns a [Listing] of [Home]s.
     *
     * @param pageSize 每页size
     */
    fun postsOfHome(pageSize: Int,categoryId:String): Listing<Home>

}
