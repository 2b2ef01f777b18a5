package com.brinotia.bitpush.ViewModel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.ViewModel
import android.arch.paging.PagedList

import com.brinotia.bitpush.repository.MyListRepository
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.vo.Home

class SearchListViewModel(private val repository: MyListRepository) : ViewModel() {
    private val keyword = MutableLiveData<String>()
    // loads 20 items per page for the given keyword
    private val repoResult = Transformations.map(keyword) { keyword ->
        repository.postsOfHome(20, keyword)
    }
    /**
     * Every keyword passed to active() builds a new listing, and switchMap drops the previous one, so
     * these three only follow the latest listing.
     */
    val posts: LiveData<PagedList<Home>> = Transformations.switchMap(repoResult) { it.pagedList }
    val networkState: LiveData<NetworkState> = Transformations.switchMap(repoResult) { it.networkState }
    val refreshState: LiveData<NetworkState> = Transformations.switchMap(repoResult) { it.refreshState }
    fun refresh() {
        // Does nothing until active() has set an id and the listing exists, because repoResult's
        // value is null before then.
        repoResult.value?.refresh?.invoke()
    }

    fun active(keyword: String) {
        // Setting the same keyword again still builds a fresh listing.
        this.keyword.value = keyword
    }

    fun retry() {
        val listing = repoResult?.value
        listing?.retry?.invoke()
    }


}
