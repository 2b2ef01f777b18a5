package com.brinotia.bitpush.ViewModel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.brinotia.bitpush.repository.HomeTabRepository
import com.brinotia.bitpush.vo.Categories

class HomeTabViewModel(private val repository: HomeTabRepository) : ViewModel() {
    /**
     * This LiveData is taken from the repository once, at construction. If the repository later
     * replaces its own LiveData, observers here would not see it.
     */
    val homeTab: LiveData<List<Categories>> = repository.getHomeTabFromDB()
    //LiveData 是一种可观察的数据存储器类。
    // 它可以允许应用的各个组件观察 LiveData 对象的更改，而不会在它们之间创建明确且紧密的依赖路径。
    // LiveData 具有生命周期感知能力，意味着它遵循其他应用组件（如 Activity、Fragment 或 Service）的生命周期。这种感知能力可确保 LiveData 只更新处于活跃生命周期状态的应用组件观察者。
    fun getHomeTab() {
        repository.getHomeTab()
    }
}
