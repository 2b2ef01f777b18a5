/*
 * Drives a paged home feed for one category at a time. active sets the category id, which builds a
 * repository listing with page size 20. The posts, banner, network and refresh streams follow the
 * current listing, and refresh and retry call into it.
 */
package com.brinotia.bitpush.ViewModel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.ViewModel
import android.arch.paging.PagedList

import com.brinotia.bitpush.repository.HomeRepository
import com.brinotia.bitpush.repository.Listing
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.vo.Home

class HomeViewModel(private val repository: HomeRepository) : ViewModel() {
    private val categoryId = MutableLiveData<String>()
    private val repoResult: LiveData<Listing<Home>> = Transformations.map(categoryId) {
        repository.postsOfHome(20, it)
    }

    //LiveData 是一种可观察的数据存储器类。
    // 它可以允许应用的各个组件观察 LiveData 对象的更改，而不会在它们之间创建明确且紧密的依赖路径。
    // LiveData 具有生命周期感知能力，意味着它遵循其他应用组件（如 Activity、Fragment 或 Service）的生命周期。这种感知能力可确保 LiveData 只更新处于活跃生命周期状态的应用组件观察者。
    val posts: LiveData<PagedList<Home>> = Transformations.switchMap(repoResult) { it.pagedList }//数据
    val postsHeaderBanner: LiveData<List<Home>> = Transformations.switchMap(repoResult) { it.pagedListHeaderBanner }//轮播图
    val networkState: LiveData<NetworkState> = Transformations.switchMap(repoResult) { it.networkState }//状态抛送
    val refreshState: LiveData<NetworkState> = Transformations.switchMap(repoResult) { it.refreshState }//刷新状态

    /**
     * repoResult holds a listing only after active has been called and a public stream is
     * observed. Until then, refresh and retry do nothing.
     */
    fun refresh() {
        repoResult.value?.refresh?.invoke()
    }

    //设置分类 id，触发重新加载
    fun active(id: String) {
        // Uses setValue, so it must run on the main thread. Setting the same id again still builds
        // a fresh listing.
        categoryId.value = id
    }

    fun retry() {
        repoResult?.value?.retry?.invoke()
    }
}
