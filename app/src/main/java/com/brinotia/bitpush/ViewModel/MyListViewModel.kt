/*
 * Turns a category id into paged posts: active sets the id, repoResult maps it to a repository
 * listing, and the three public streams follow whichever listing is newest.
 */
package com.brinotia.bitpush.ViewModel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations.map
import android.arch.lifecycle.Transformations.switchMap
import android.arch.lifecycle.ViewModel

import com.brinotia.bitpush.repository.MyListRepository

class MyListViewModel(private val repository: MyListRepository) : ViewModel() {
    private val categoryId = MutableLiveData<String>()

    private val repoResult = map(categoryId) {
        repository.postsOfHome(20,it)
    }

    val posts = switchMap(repoResult) { it.pagedList }!!
    val networkState = switchMap(repoResult) { it.networkState }!!
    val refreshState = switchMap(repoResult) { it.refreshState }!!

    fun refresh() {
        // Does nothing until active has set an id and something observes these streams, since map
        // only computes while it is observed.
        repoResult.value?.refresh?.invoke()
    }

    fun active(id: String) {
        categoryId.value = id
    }

    fun retry() {
        val listing = repoResult?.value
        listing?.retry?.invoke()
    }
}
