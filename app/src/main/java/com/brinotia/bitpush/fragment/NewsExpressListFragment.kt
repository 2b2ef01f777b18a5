/*
 * Shows a paged list of Home items with pull-to-refresh and a search button that opens
 * SearchExpressActivity. onCreateView builds the view model from the ServiceLocator repository,
 * wires the adapter and observers, then calls model.active with an empty parameter map. The posts
 * LiveData feeds the adapter, networkState drives the adapter's status row, and refreshState
 * drives the refresh spinner. The flags hasData and isInit are written by the observers and read
 * by the adapter's retry callback to choose between refresh and retry.
 */
package com.brinotia.bitpush.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.arch.paging.PagedList
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.brinotia.bitpush.Adapter.MyNewsExpressListAdapter
import com.brinotia.bitpush.R
import com.brinotia.bitpush.ServiceLocator
import com.brinotia.bitpush.ViewModel.MyNewsExpressListViewModel
import com.brinotia.bitpush.activity.SearchExpressActivity
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.vo.Home

class NewsExpressListFragment : BasicFragment() {
    private lateinit var model: MyNewsExpressListViewModel
    private lateinit var swipe_refresh: SwipeRefreshLayout
    private lateinit var list_bottom: RecyclerView
    /**
     * Set to true once a non-empty list arrives; nothing here sets it back to false.
     */
    var hasData=false
    /**
     * True when an empty list arrives or when the adapter holds at most 20 items.
     */
    var isInit = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_my_news_express_list, container, false)
        swipe_refresh = view.findViewById(R.id.swipeRefresh)
        list_bottom = view.findViewById(R.id.recyclerView)
        view.findViewById<ImageView>(R.id.iv_search).setOnClickListener {
            activity!!.startActivity(Intent(activity, SearchExpressActivity::class.java))
        }
        // The model must be assigned before initAdapter and initSwipeToRefresh, because both
        // observe its LiveData.
        model = getViewModel()
        initAdapter()
        initSwipeToRefresh()
        val parameters = HashMap<String,String>()
        model.active(parameters)
        return view
    }

    private fun getViewModel(): MyNewsExpressListViewModel {
        // A custom factory is needed because the view model takes the repository as a constructor
        // argument; ViewModelProviders keeps one instance per fragment, so create runs only when
        // none exists yet.
        return ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val repo= ServiceLocator.instance(activity!!.applicationContext).myNewsExpressListRepository
                return MyNewsExpressListViewModel(repo) as T
            }
        })[MyNewsExpressListViewModel::class.java]
    }

    private fun initAdapter() {
        list_bottom.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // Retry callback: reload from scratch unless data beyond the first page failed to load
        val adapter = MyNewsExpressListAdapter({
            if (hasData) {
                if (isInit) {
                    model.refresh()
                } else {

                    model.retry()
                }
            } else {
                model.refresh()
            }
        }, activity!!)
        (list_bottom.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        list_bottom.adapter = adapter
        model.posts.observe(viewLifecycleOwner, Observer<PagedList<Home>> {
            Log.d("Activity", "list: ${it?.size}")
            // A null or empty list is not submitted, so the adapter keeps showing its previous
            // items.
            if (it != null&&it.size>0) {
                hasData=true
                adapter.submitList(it)
            }else{
                isInit=true
            }
        })
        model.networkState.observe(viewLifecycleOwner, Observer {
            if(adapter.currentList!=null)
            {
                // Example: with 20 items isInit becomes true and the retry callback calls refresh;
                // with 40 items it becomes false and the callback calls retry.
                isInit=adapter.currentList!!.size<=20
                Log.d("Activity", "networkState adapter.currentList!!.size: ${adapter.currentList!!.size}")

            }


            adapter.setNetworkState(it)
        })
    }

    private fun initSwipeToRefresh() {
        model.refreshState.observe(viewLifecycleOwner, Observer {
            // The spinner shows only while refreshState equals LOADING.
            swipe_refresh.isRefreshing = it == NetworkState.LOADING
        })
        swipe_refresh.setOnRefreshListener {
            model.refresh()
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebinds every row each time the fragment resumes.
        list_bottom.adapter?.notifyDataSetChanged()
    }
    companion object {
        @JvmStatic
        fun newInstance() = NewsExpressListFragment()
    }
}
