/*
 * Handles a two-step login with two sources. refreshCode puts a mobile number into one, which
 * requests a code and reports its state as networkStateCode. login puts a LoginPost into the
 * other, whose mobile and seccode feed the repository login behind networkState and data.
 */
package com.brinotia.bitpush.ViewModel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.ViewModel

import com.brinotia.bitpush.repository.Listing1
import com.brinotia.bitpush.repository.LoginRepository
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.vo.LoginPost
import com.brinotia.bitpush.vo.User

/**
 * 登录（同：LoginUserViewModel）
 */
class LoginViewModel(private val repository: LoginRepository) : ViewModel() {
    private val mobile = MutableLiveData<String>()
    private val loginPost = MutableLiveData<LoginPost>()
    private val loginResut: LiveData<Listing1<User>> = Transformations.map(loginPost) { repository.login(it.mobile, it.seccode) }
    //LiveData 是一种可观察的数据存储器类。
    // 它可以允许应用的各个组件观察 LiveData 对象的更改，而不会在它们之间创建明确且紧密的依赖路径。
    // LiveData 具有生命周期感知能力，意味着它遵循其他应用组件（如 Activity、Fragment 或 Service）的生命周期。这种感知能力可确保 LiveData 只更新处于活跃生命周期状态的应用组件观察者。
    val networkState: LiveData<NetworkState> = Transformations.switchMap(loginResut) { it.networkState }

    val data: LiveData<User> = Transformations.switchMap(loginResut) { it.data }

    val networkStateCode: LiveData<NetworkState> = Transformations.switchMap(mobile) {
        repository.getCode(it)
    }

    /**
     * Uses setValue, so call it on the main thread. Each call, even with the same number, asks the
     * repository for a new code once networkStateCode is observed.
     */
    fun refreshCode(mobile: String) {
        this.mobile.value = mobile
    }

    fun login(loginPost: LoginPost) {
        this.loginPost.postValue(loginPost)
    }
}
