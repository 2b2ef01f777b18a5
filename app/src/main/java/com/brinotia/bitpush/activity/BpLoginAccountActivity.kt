/*
 * Hosts a login screen with a back button that closes it and a tab bar paired with a non-scrolling
 * pager of two fragments. onCreate builds the pages through initdata and also asks JPush to delete
 * this device's alias.
 */
package com.brinotia.bitpush.activity

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatImageView

import cn.jpush.android.api.JPushInterface

import com.brinotia.bitpush.Adapter.KotlinPagerAdapter
import com.brinotia.bitpush.R
import com.brinotia.bitpush.fragment.BpLoginAccountFragment
import com.brinotia.bitpush.fragment.BpLoginFragment
import com.brinotia.bitpush.widgets.KotlinNoScrollViewPager

class BpLoginAccountActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bp_login_account)
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TabLayout>(R.id.tb_title).setupWithViewPager(findViewById(R.id.viewpager))
        var kotlinPagerAdapter = KotlinPagerAdapter(initdata(),supportFragmentManager)
        findViewById<KotlinNoScrollViewPager>(R.id.viewpager).adapter= kotlinPagerAdapter
        //删除jpush绑定的别名
        JPushInterface.deleteAlias(this@BpLoginAccountActivity,1)

    }

    /**
     * Page order sets tab order: BpLoginFragment is index 0 and BpLoginAccountFragment is index 1,
     * so the first tab shows BpLoginFragment. Each call builds a new list with new fragments.
     */
    fun  initdata() : List<Fragment>{
        var datas = ArrayList<Fragment>()
        var bpLoginAccountFragment = BpLoginAccountFragment()
        var bpLoginFragment = BpLoginFragment()
        datas.add(bpLoginFragment)
        datas.add(bpLoginAccountFragment)
        return datas
    }
}
