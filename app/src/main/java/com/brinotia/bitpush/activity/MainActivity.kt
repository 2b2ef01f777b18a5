/*
 * Hosts four tab pages in one container, each tagged tab0 to tab3 by its index. select runs one
 * transaction. It adds the chosen page if its tag is not yet in the fragment manager and shows it
 * otherwise. It also hides every other existing page and recolors all four tab labels. Pages are
 * found by tag, so pages the fragment manager restores after recreation are reused rather than
 * added twice.
 */
package com.brinotia.bitpush.activity

import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.widget.TextView

import com.brinotia.bitpush.R
import com.brinotia.bitpush.fragment.BpHangqingFragment
import com.brinotia.bitpush.fragment.HomeTabFragment
import com.brinotia.bitpush.fragment.NewsExpressListFragment
import com.brinotia.bitpush.fragment.NewsFragment
import com.brinotia.bitpush.fragment.WodeFragment

/**
 * The four top-level pages as bottom tabs. A page is added the first time its tab is chosen and
 * afterwards only shown or hidden.
 */
class MainActivity : BasicActivity(), NewsFragment.OnFragmentInteractionListener, WodeFragment.OnFragmentInteractionListener {

    private lateinit var tabs: List<TextView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The order of this list defines the indices that select and newPage share; reordering it
        // here alone would pair labels with the wrong pages.
        tabs = listOf(R.id.tv_tab_home, R.id.tv_tab_express, R.id.tv_tab_market, R.id.tv_tab_wode)
                .map { findViewById<TextView>(it) }
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { select(index) } }
        // The app starts on the first tab, and a recreated activity also returns to it.
        select(0)
    }

    private fun select(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        for (i in tabs.indices) {
            val fragment = supportFragmentManager.findFragmentByTag("tab$i")
            if (i == index) {
                if (fragment == null) transaction.add(R.id.fl_content, newPage(i), "tab$i") else transaction.show(fragment)
            } else if (fragment != null) {
                transaction.hide(fragment)
            }
            tabs[i].setTextColor(ContextCompat.getColor(this, if (i == index) R.color.colorPrimary else R.color.c_8d8d8d))
        }
        transaction.commit()
    }

    /**
     * Any index above 2 yields WodeFragment, and the tabs only ever pass 0 to 3.
     */
    private fun newPage(index: Int): Fragment = when (index) {
        0 -> HomeTabFragment()
        1 -> NewsExpressListFragment.newInstance()
        2 -> BpHangqingFragment()
        else -> WodeFragment()
    }

    override fun onFragmentInteraction(uri: Uri) {
    }
}
