/*
 * Drives sign-up and code requests: regist posts the form map, which map turns into one repository
 * result whose state and data are exposed, while refreshCode sets a mobile number that switchMap
 * turns into a code request.
 */
package com.brinotia.bitpush.ViewModel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations.map
import android.arch.lifecycle.Transformations.switchMap
import android.arch.lifecycle.ViewModel

import com.brinotia.bitpush.repository.RegistRepository

import java.util.HashMap

class RegistViewModel(private val repository: RegistRepository):ViewModel() {
    private val mMap = MutableLiveData<HashMap<String, String>>()
    private val mResut = map(mMap) {
        repository.regist(it)
    }

    //注册 结果
    val networkState = switchMap(mResut) { it.networkState }!!
    val data = switchMap(mResut) { it.data }!!

    fun regist(params: HashMap<String, String>?) {
        // postValue lets this be called off the main thread; the value reaches mMap later, on the
        // main thread.
        mMap.postValue(params)
    }

    private val mobile = MutableLiveData<String>()
    val networkStateCode = switchMap(mobile) {
        //获取验证码
        repository.getCode(it)
    }

    /**
     * 获取验证码
     */
    fun refreshCode(mobile: String) {
        this.mobile.value = mobile
    }
}
