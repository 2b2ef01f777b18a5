/*
 * Shows the password-recovery screen: a toolbar, a back arrow that finishes the activity, and a
 * tab strip tied to a non-swiping pager. The pager's single page is the reset-password fragment
 * from initdata, and its tab title comes from the adapter's titles array.
 */
package com.brinotia.bitpush.activity

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatImageView

import com.brinotia.bitpush.Adapter.KotlinPagerAdapter
import com.brinotia.bitpush.R
import com.brinotia.bitpush.fragment.BpResetPwdFragment
import com.brinotia.bitpush.util.Utils
import com.brinotia.bitpush.widgets.KotlinNoScrollViewPager

/**
 * 找回密码
 */
class BpResetPwdActivity : BasicActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bp_reset_pwd)
        // Toolbar
        Utils.setUpToolbar(this, "找回密码")
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Tied to the pager before its adapter exists; the tab strip watches for adapter changes,
        // so its one tab is filled in when the adapter is assigned below.
        findViewById<TabLayout>(R.id.tb_title).setupWithViewPager(findViewById(R.id.viewpager))
        var kotlinPagerAdapter = KotlinPagerAdapter(initdata(),supportFragmentManager)
        // One title for the single page built by initdata; the titles must match the number of
        // pages.
        kotlinPagerAdapter.titles = arrayOf("找回密码")
        findViewById<KotlinNoScrollViewPager>(R.id.viewpager).adapter= kotlinPagerAdapter
    }

    /**
     * Only one page, the reset-password fragment.
     */
    fun  initdata() : List<Fragment>{
        var datas = ArrayList<Fragment>()
        var bpResetPwdFragment = BpResetPwdFragment()
        datas.add(bpResetPwdFragment)
        return datas
    }
}
