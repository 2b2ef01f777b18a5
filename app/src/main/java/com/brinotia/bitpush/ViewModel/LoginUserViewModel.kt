/*
 * Sends a login parameter map to the email-or-phone repository and exposes the resulting user and
 * network state. Each map passed to login produces a new listing that both streams switch to.
 */
package com.brinotia.bitpush.ViewModel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.ViewModel

import com.brinotia.bitpush.repository.Listing1
import com.brinotia.bitpush.repository.LoginEmailOrPhoneRepository
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.vo.User

import java.util.HashMap

/**
 * 登录（同：LoginViewModel）
 */
class LoginUserViewModel(private val repository:LoginEmailOrPhoneRepository) : ViewModel() {
    private val mMap = MutableLiveData<HashMap<String,String>>()//登录
    private val mResut: LiveData<Listing1<User>> = Transformations.map(mMap) { repository.login(it) }
    //LiveData 是一种可观察的数据存储器类。
    // 它可以允许应用的各个组件观察 LiveData 对象的更改，而不会在它们之间创建明确且紧密的依赖路径。
    // LiveData 具有生命周期感知能力，意味着它遵循其他应用组件（如 Activity、Fragment 或 Service）的生命周期。这种感知能力可确保 LiveData 只更新处于活跃生命周期状态的应用组件观察者。
    val networkState: LiveData<NetworkState> = Transformations.switchMap(mResut){it.networkState }

    val data:LiveData<User> = Transformations.switchMap(mResut){it.data }

    /**
     * Null is forwarded as it is. The repository login runs only after the posted map reaches the
     * main thread, and only while networkState or data is observed.
     */
    fun login(loginPost: HashMap<String,String>?) {
        mMap.postValue(loginPost)
    }
}
