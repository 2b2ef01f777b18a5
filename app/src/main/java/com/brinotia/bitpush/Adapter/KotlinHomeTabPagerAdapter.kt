/*
 * Supplies one fragment and tab title per category. The first tab gets a NewsFragment, and every
 * later tab gets a MyListFragment built from that category's id and name.
 */
package com.brinotia.bitpush.Adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter

import com.brinotia.bitpush.fragment.MyListFragment
import com.brinotia.bitpush.fragment.NewsFragment
import com.brinotia.bitpush.vo.Categories

class KotlinHomeTabPagerAdapter(var categories: List<Categories>?, fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return if (position == 0) NewsFragment.newInstance(categories!![position].catgory_id) else MyListFragment.newInstance(categories!![position].catgory_id, categories!![position].name)
    }

    override fun getCount(): Int {
        return if (categories == null) 0 else categories!!.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return categories!![position].name
    }

    /**
     * POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so a
     * replaced categories list takes effect.
     */
    override fun getItemPosition(obj: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
