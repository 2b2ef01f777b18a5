/*
 * Loads market prices for a parameter map and keeps that map so refresh can repeat the query. Each
 * posted map yields a new listing, which networkState and data follow.
 */
package com.brinotia.bitpush.ViewModel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.ViewModel

import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.repository.Listing1
import com.brinotia.bitpush.repository.MarketPriceRepository
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.vo.MarketPrice

import java.util.HashMap

class MarketPriceViewModel(private val repository: MarketPriceRepository) : ViewModel() {
    private val mMap = MutableLiveData<HashMap<String, String>>()//市场
    private val mResut: LiveData<Listing1<BitpushApi.ItemList<MarketPrice>>> = Transformations.map(mMap) { repository.marketPrice(it) }
    //LiveData 是一种可观察的数据存储器类。
    // 它可以允许应用的各个组件观察 LiveData 对象的更改，而不会在它们之间创建明确且紧密的依赖路径。
    // LiveData 具有生命周期感知能力，意味着它遵循其他应用组件（如 Activity、Fragment 或 Service）的生命周期。这种感知能力可确保 LiveData 只更新处于活跃生命周期状态的应用组件观察者。
    val networkState: LiveData<NetworkState> = Transformations.switchMap(mResut) { it.networkState }

    val data: LiveData<BitpushApi.ItemList<MarketPrice>> = Transformations.switchMap(mResut) { it.data }

    /**
     * A null map is ignored, so the stored map and the current listing stay as they were.
     */
    fun marketPrice(params: HashMap<String, String>?) {
        if (params != null) {
            myMap = params
            mMap.postValue(params)
        }
    }
    /**
     * Starts as an empty map, so refresh before any marketPrice call queries with no parameters.
     * It holds the caller's own map, so later changes to that map show up on refresh.
     */
    private var myMap: HashMap<String, String>? = HashMap()
    fun refresh() {
        if(myMap != null) {
            mMap.postValue(myMap)
        }
    }
}
