/*
 * Declares two home tab calls: one that returns nothing, and one that returns an observable
 * LiveData list of Categories.
 */
package com.brinotia.bitpush.repository

import android.arch.lifecycle.LiveData

import com.brinotia.bitpush.vo.Categories

interface HomeTabRepository {
    /**
     * @doc: 获取Home tab
     */
    fun getHomeTab()

    /**
     * @doc: 从数据库获取数据
     */
    fun getHomeTabFromDB(): LiveData<List<Categories>>
}
