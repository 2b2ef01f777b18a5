/*
 * Pages a fixed list of fragments in order and titles each tab from titles at the same index.
 */
package com.brinotia.bitpush.Adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

/**
 * 登录管理adapter
 */
class KotlinPagerAdapter: FragmentStatePagerAdapter{
    var mList:List<Fragment>

    /**
     * Holds two default titles; titles must have at least as many entries as mList, or
     * getPageTitle goes out of range.
     */
    var titles = arrayOf("账号登录","验证码登录")
        set(value) {
            field = value
        }

    constructor(mList: List<Fragment>, fm:FragmentManager):super(fm){
        this.mList = mList
    }
    override fun getItem(position: Int): Fragment {
        return mList[position]
    }
    override fun getCount(): Int {
        return mList.size
    }
    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
