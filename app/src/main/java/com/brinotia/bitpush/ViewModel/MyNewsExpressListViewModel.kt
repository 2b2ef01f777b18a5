/*
 * Follows the same flow as the category list, but keyed by a map of request parameters instead of
 * an id: each map passed to active yields a new repository listing, whose paged list and states
 * the public streams expose.
 */
package com.brinotia.bitpush.ViewModel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations.map
import android.arch.lifecycle.Transformations.switchMap
import android.arch.lifecycle.ViewModel

import com.brinotia.bitpush.repository.MyNewsExpressRepository

import java.util.HashMap

class MyNewsExpressListViewModel(private val repository: MyNewsExpressRepository) : ViewModel() {
    private val params = MutableLiveData<HashMap<String, String>>()
    /**
     * A new map always builds a new listing, even if its entries match the last one.
     */
    private val repoResult = map(params) {
        repository.news_express(it, 20)
    }

    val posts = switchMap(repoResult) { it.pagedList }!!
    val networkState = switchMap(repoResult) { it.networkState }!!
    val refreshState = switchMap(repoResult) { it.refreshState }!!
    fun refresh() {
        repoResult.value?.refresh?.invoke()
    }

    fun active(params: HashMap<String, String>) {
        this.params.value = params
    }

    fun retry() {
        val listing = repoResult?.value
        listing?.retry?.invoke()
    }


}
