/*
 * Shows a tab bar of categories over a pager, plus a search icon that opens SearchActivity. The
 * pager adapter starts with no categories. The observer on the HomeTabViewModel's homeTab data
 * fills the adapter from the first non-empty list and picks the tab mode from the list size.
 * getHomeTab is called only after the observer is registered, so the loaded result reaches it.
 */
package com.brinotia.bitpush.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.brinotia.bitpush.Adapter.KotlinHomeTabPagerAdapter
import com.brinotia.bitpush.R
import com.brinotia.bitpush.ServiceLocator
import com.brinotia.bitpush.ViewModel.HomeTabViewModel
import com.brinotia.bitpush.activity.SearchActivity
import com.brinotia.bitpush.vo.Categories
import com.brinotia.bitpush.widgets.KotlinNoScrollViewPager

//分类Fragment
class HomeTabFragment : BasicFragment(){

    private lateinit var mTab:TabLayout
    private lateinit var mViewpager: KotlinNoScrollViewPager

    private lateinit var model:HomeTabViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home_tab, container, false)

        view.findViewById<ImageView>(R.id.iv_search).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(activity,SearchActivity::class.java))
            }
        })

        mTab = view.findViewById<TabLayout>(R.id.tab)
        mViewpager = view.findViewById<KotlinNoScrollViewPager>(R.id.viewpager)
        // The tabs are linked before the adapter is set, and they follow the adapter once it is
        // attached and notified.
        mTab.setupWithViewPager(mViewpager)

        model = getViewModel()

        // The adapter starts with null categories until the observer supplies the first list.
        var mPagerAdapter = KotlinHomeTabPagerAdapter(null, childFragmentManager)
        mViewpager.adapter = mPagerAdapter

        // Captured by the observer, this remembers the first non-empty list across later
        // emissions.
        var listCategories = listOf<Categories>()
        model.homeTab.observe(this, object : Observer<List<Categories>>{
            override fun onChanged(categories: List<Categories>?) {
                if (categories != null && categories.size > 0) {
                    // Eight categories switch to scrollable tabs, while seven or fewer use fixed
                    // tabs.
                    if (categories.size > 7) {
                        mTab.setTabMode(TabLayout.MODE_SCROLLABLE)
                    }else{
                        mTab.setTabMode(TabLayout.MODE_FIXED)
                    }

                    // Later lists still update the tab mode but never replace the adapter's
                    // categories, and null or empty lists are ignored entirely.
                    if (listCategories.size > 0) {
                        return
                    }
                    listCategories = categories
                    mPagerAdapter.categories = categories
                    mPagerAdapter.notifyDataSetChanged()
                }
            }
        })

        model.getHomeTab()

        return view
    }

    /**
     * The factory builds the model from the ServiceLocator's homeTabRepository and ignores the
     * requested class.
     */
    private fun getViewModel(): HomeTabViewModel {
        return ViewModelProviders.of(this,object : ViewModelProvider.Factory{
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return HomeTabViewModel(ServiceLocator.instance(activity!!.applicationContext).homeTabRepository) as T
            }
        }).get(HomeTabViewModel::class.java)
    }
}
