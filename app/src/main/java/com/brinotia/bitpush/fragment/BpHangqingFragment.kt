/*
 * Builds a two-page market screen whose tabs are bound to a pager filled from initdata, with a
 * header that shows either a search icon or an add button. A page-change listener keeps that
 * header in step with the page. The header logic treats index 1 as the second fragment from
 * initdata, so the list order, the title order and the position check must change together.
 */
package com.brinotia.bitpush.fragment

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.brinotia.bitpush.Adapter.KotlinPagerAdapter
import com.brinotia.bitpush.R
import com.brinotia.bitpush.activity.ZixuanActivity
import com.brinotia.bitpush.activity.ZixuanSearchActivity
import com.brinotia.bitpush.widgets.KotlinNoScrollViewPager

class BpHangqingFragment  : BasicFragment(){

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_bp_hangqing,container,false)

        val tabs = rootView.findViewById<TabLayout>(R.id.tb_title)



        val viewpager = rootView.findViewById<KotlinNoScrollViewPager>(R.id.viewpager)

        // The tabs are bound before the pager has an adapter; TabLayout picks up the adapter
        // attached later by setAdapter and builds its tabs from it then.
        tabs.setupWithViewPager(viewpager)


        val tv_add = rootView.findViewById<TextView>(R.id.tv_add)
        tv_add.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // activity!! throws if the fragment is detached when the click arrives; fromType 1
                // is passed as an extra to ZixuanActivity.
                activity!!.startActivity(Intent(activity,ZixuanActivity::class.java).putExtra("fromType",1))
            }
        })
        val ivSearch = rootView.findViewById<ImageView>(R.id.iv_hq_search)
        ivSearch.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                activity!!.startActivity(Intent(activity,ZixuanSearchActivity::class.java))
            }
        })
        val adapter = KotlinPagerAdapter(initdata(), childFragmentManager)

        // Titles are matched to pages by index, so the first title labels MarketPriceFragment and
        // the second labels MarketPriceZixuanFragment.
        adapter.titles = arrayOf("全部行情", "    自选    ")
        rootView.findViewById<KotlinNoScrollViewPager>(R.id.viewpager).setScroll(true)
        viewpager.setAdapter(adapter)

        // onPageSelected is not called for the page shown first, so the header is set here to the
        // page-0 state: add hidden, search shown.
        tv_add.visibility = View.GONE
        ivSearch.visibility = View.VISIBLE
        rootView.findViewById<KotlinNoScrollViewPager>(R.id.viewpager).addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Position 1 shows the add button, sets its text and hides search; any other
                // position (only 0 exists here) restores the page-0 state.
                if(position ==1){
                    rootView.findViewById<TextView>(R.id.tv_add).visibility = View.VISIBLE
                    rootView.findViewById<ImageView>(R.id.iv_hq_search).visibility = View.GONE
                    rootView.findViewById<TextView>(R.id.tv_add).text = "添加自选"
                }else{
                    rootView.findViewById<TextView>(R.id.tv_add).visibility = View.GONE
                    rootView.findViewById<ImageView>(R.id.iv_hq_search).visibility = View.VISIBLE
                }
            }

        })


        return  rootView
    }

    /**
     * Creates new fragment instances on each call; index 0 and index 1 must stay aligned with the
     * titles and with the position check above.
     */
    fun initdata() :List<Fragment>{
        var list = mutableListOf<Fragment>()
        list.add(MarketPriceFragment())
        list.add(MarketPriceZixuanFragment())
        return list
    }


}
