/*
 * Shows two tabs in a ViewPager, with FragmentZixuan first and MyZixuanListFragment second, plus a
 * back button that closes the screen.
 */
package com.brinotia.bitpush.activity

import android.os.Bundle
import android.support.v4.app.Fragment

import com.brinotia.bitpush.Adapter.KotlinPagerAdapter
import com.brinotia.bitpush.R
import com.brinotia.bitpush.fragment.FragmentZixuan
import com.brinotia.bitpush.fragment.MyZixuanListFragment

import kotlinx.android.synthetic.main.activity_add_and_edit.*

import java.util.ArrayList

class AddAndEditActivity : BasicActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_and_edit)


        iv_back.setOnClickListener {
            finish()
        }



        tb_title.setupWithViewPager(viewpager)
        val adapter = KotlinPagerAdapter(
                initdata(), supportFragmentManager)


        // Titles match the fragments by position, so this order must follow the order of the list
        // built in initdata().
        adapter.titles = arrayOf("添加自选", "编辑自选")

        viewpager.adapter = adapter

    }


    fun initdata(): List<Fragment> {
        val list = ArrayList<Fragment>()
        val zixuan = FragmentZixuan()
        val myzixuan =MyZixuanListFragment()
        list.add(zixuan)
        list.add(myzixuan)
        return list

    }
}
