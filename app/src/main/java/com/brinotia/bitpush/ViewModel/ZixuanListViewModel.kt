/*
 * Keeps a paged list of MarketCoin items for a map of request parameters. active() stores the map,
 * repoResult turns it into a repository listing, and the three public LiveData follow only the
 * newest listing. refresh() and retry() act on that current listing and do nothing until active()
 * has run.
 */
package com.brinotia.bitpush.ViewModel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.ViewModel
import android.arch.paging.PagedList

import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.repository.ZixuanListRepository
import com.brinotia.bitpush.vo.MarketCoin

import java.util.HashMap

class ZixuanListViewModel(private val repository: ZixuanListRepository) : ViewModel() {
    private val params = MutableLiveData<HashMap<String,String>>()
    private val repoResult = Transformations.map(params) { params ->
        repository.postsOfHome(params)
    }
    val posts: LiveData<PagedList<MarketCoin>> = Transformations.switchMap(repoResult) { it.pagedList }
    val networkState: LiveData<NetworkState> = Transformations.switchMap(repoResult) { it.networkState }
    val refreshState: LiveData<NetworkState> = Transformations.switchMap(repoResult) { it.refreshState }
    fun refresh() {
        repoResult.value?.refresh?.invoke()
    }

    fun active(params: HashMap<String,String>?) {
        // Each set builds a new listing through repository.postsOfHome, even if the same map is
        // passed again.
        this.params.value = params
    }

    fun retry() {
        val listing = repoResult?.value
        listing?.retry?.invoke()
    }


}
