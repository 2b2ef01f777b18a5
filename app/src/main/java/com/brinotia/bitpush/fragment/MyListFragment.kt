/*
 * Shows one category's paged list. onCreate reads the category id and name from the arguments.
 * onCreateView finds the views, gets a MyListViewModel built from the ServiceLocator repository,
 * and sets up the adapter and swipe refresh before calling active(categoryId) to start loading.
 * LiveData from the model drives the rows (posts), the footer state (networkState) and the refresh
 * spinner (refreshState). The observers set hasData and isInit, and these two flags decide what
 * the adapter's retry callback does.
 */
package com.brinotia.bitpush.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.arch.paging.PagedList
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brinotia.bitpush.Adapter.MyListAdapter
import com.brinotia.bitpush.R
import com.brinotia.bitpush.ServiceLocator
import com.brinotia.bitpush.ViewModel.MyListViewModel
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.vo.Home

/**
 * Bundle keys written by newInstance and read back in onCreate.
 */
private const val ARG_CATEGORY_ID = "categoryId"
private const val ARG_NAME = "name"

/**
 * The article list of one home category other than the first: NewsFragment without the banner and
 * the ad. The list pages on as it scrolls, and the calendar category ("日历") shows calendar rows.
 */
class MyListFragment : BasicFragment() {
    private lateinit var swipe_refresh: SwipeRefreshLayout
    private lateinit var list_bottom: RecyclerView
    private lateinit var model: MyListViewModel
    /**
     * Stays empty when the arguments or the key are absent, and that empty id is passed to active.
     */
    private var categoryId: String = ""
    private var name: String? = null
    /**
     * Set once posts delivers a non-empty list; nothing here resets it.
     */
    private var hasData = false
    /**
     * Set when posts delivers a null or empty list, and recomputed on every network state from the
     * current list's size.
     */
    private var isInit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            categoryId = it.getString(ARG_CATEGORY_ID) ?: ""
            name = it.getString(ARG_NAME)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_my_list, container, false)
        swipe_refresh = view.findViewById(R.id.swipeRefresh)
        list_bottom = view.findViewById(R.id.recyclerView)
        // initAdapter and initSwipeToRefresh both read model, so it must be assigned first.
        model = getViewModel()
        initAdapter()
        initSwipeToRefresh()
        model.active(categoryId)
        return view
    }

    private fun getViewModel(): MyListViewModel {
        // ViewModelProviders scopes the model to this fragment, so the factory runs only when the
        // fragment has no model yet; a recreated view reuses the existing one.
        return ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val repository = ServiceLocator.instance(activity!!.applicationContext).myListRepository
                @Suppress("UNCHECKED_CAST")
                return MyListViewModel(repository) as T
            }
        })[MyListViewModel::class.java]
    }

    private fun initAdapter() {
        list_bottom.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // Retry callback, as NewsFragment's: with data and a list of 20 items or fewer, back to the
        // top and reload; with a longer list, retry the failed page; with no data yet, reload.
        val adapter = MyListAdapter({
            if (hasData) {
                if (isInit) {
                    list_bottom.scrollToPosition(0)
                    model.active(categoryId)
                } else {
                    model.retry()
                }
            } else {
                model.active(categoryId)
            }
        }, activity!!)
        // Read when rows are created, so it is set before the adapter is attached.
        adapter.isRiLi = name == "日历"
        (list_bottom.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        list_bottom.adapter = adapter
        model.posts.observe(this, Observer<PagedList<Home>> {
            // A null or empty list is not submitted, so rows already shown stay on screen; only
            // isInit is marked.
            if (it != null && it.size > 0) {
                hasData = true
                adapter.submitList(it)
            } else {
                isInit = true
            }
        })
        model.networkState.observe(this, Observer {
            if (adapter.currentList != null) {
                // For example, with 20 loaded rows isInit becomes true and a retry reloads from
                // the top; with 21 it becomes false and a retry repeats only the failed page.
                isInit = adapter.currentList!!.size <= 20
            }
            adapter.setNetworkState(it)
        })
    }

    private fun initSwipeToRefresh() {
        model.refreshState.observe(this, Observer {
            // The spinner shows only while the refresh is LOADING; success or failure hides it.
            swipe_refresh.isRefreshing = it == NetworkState.LOADING
        })
        swipe_refresh.setOnRefreshListener {
            model.refresh()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(categoryId: String, name: String): Fragment =
                MyListFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_CATEGORY_ID, categoryId)
                        putString(ARG_NAME, name)
                    }
                }
    }
}
