/*
 * Runs two independent request chains, password reset and file upload, built the same way: a
 * setter posts a parameter map, map turns it into a repository result, and switchMap exposes that
 * result's network state and data.
 */
package com.brinotia.bitpush.ViewModel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations.map
import android.arch.lifecycle.Transformations.switchMap
import android.arch.lifecycle.ViewModel

import com.brinotia.bitpush.repository.ResetPwdRepository

import java.util.HashMap

class ResetPwdViewModel(private val repository: ResetPwdRepository) : ViewModel() {
    private val mMap = MutableLiveData<HashMap<String, String>>()
    private val mResut = map(mMap) {
        repository.resetPwd(it)
    }

    //修改密码 结果
    val networkState = switchMap(mResut) { it.networkState }!!
    val data = switchMap(mResut) { it.data }!!

    fun resetPwd(params: HashMap<String, String>?) {
        mMap.postValue(params)
    }


    /**
     * Kept apart from mMap so an upload never replaces the reset result that the other streams
     * follow.
     */
    private val mMapUpLoadFile = MutableLiveData<HashMap<String, String>>()
    private val mResutUpLoadFile = map(mMapUpLoadFile) {
        //上传 文件
        repository.upLoadFile(it)
    }

    val networkStateUp = switchMap(mResutUpLoadFile) { it.networkState }!!
    val dataUp = switchMap(mResutUpLoadFile) { it.data }!!

    fun upLoadFile(params: HashMap<String, String>?) {
        // Posted values apply later on the main thread, and several posts made before then deliver
        // only the last.
        mMapUpLoadFile.postValue(params)
    }

}
