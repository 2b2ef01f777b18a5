/*
 * Turns a request parameter map into observable follow data and its network state. Each map given
 * to followData becomes a new repository listing, and both public streams switch to the latest
 * one.
 */
package com.brinotia.bitpush.ViewModel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.ViewModel

import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.repository.FollowDataRepository
import com.brinotia.bitpush.repository.Listing1
import com.brinotia.bitpush.repository.NetworkState

import java.util.HashMap

class FollowDataViewModel(private val repository: FollowDataRepository) : ViewModel() {
    private val mMap = MutableLiveData<HashMap<String,String>>()//自选
    private val mResut: LiveData<Listing1<BitpushApi.Guanzhu>> = Transformations.map(mMap) { repository.followData(it) }
    //LiveData 是一种可观察的数据存储器类。
    // 它可以允许应用的各个组件观察 LiveData 对象的更改，而不会在它们之间创建明确且紧密的依赖路径。
    // LiveData 具有生命周期感知能力，意味着它遵循其他应用组件（如 Activity、Fragment 或 Service）的生命周期。这种感知能力可确保 LiveData 只更新处于活跃生命周期状态的应用组件观察者。
    val networkState: LiveData<NetworkState> = Transformations.switchMap(mResut){it.networkState}

    val data:LiveData<BitpushApi.Guanzhu> = Transformations.switchMap(mResut){it.data}

    /**
     * postValue hands the map to the main thread, and only the last of several quick calls
     * arrives. The repository call runs only while networkState or data is observed.
     */
    fun followData(params: HashMap<String,String>?) {
        mMap.postValue(params)
    }
}
