/*
 * Runs a search screen: a trimmed query, sent from the search button or the keyboard's search
 * action, goes to SearchListViewModel.active, and the view model's paged posts fill a
 * MyListAdapter list. The activity observes three LiveData streams from the model: posts,
 * networkState and refreshState. The posts and networkState observers set the hasData and isInit
 * flags, and the callback given to the adapter reads them to choose between a full refresh and a
 * retry. The model is assigned before initAdapter and initSwipeToRefresh run, because both observe
 * its LiveData.
 */
package com.brinotia.bitpush.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.arch.paging.PagedList
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import com.brinotia.bitpush.Adapter.MyListAdapter
import com.brinotia.bitpush.R
import com.brinotia.bitpush.ServiceLocator
import com.brinotia.bitpush.ViewModel.SearchListViewModel
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.util.ToastUtil
import com.brinotia.bitpush.vo.Home
import com.brinotia.bitpush.widgets.ClearableEditText

class SearchActivity : BasicActivity() {
    private lateinit var model: SearchListViewModel
    private lateinit var swipe_refresh: SwipeRefreshLayout
    /**
     * Set true by the posts observer once a non-empty list arrives; nothing in this class sets it
     * back to false.
     */
    var hasData = false
    /**
     * Set true by an empty posts result or when the adapter holds at most 20 items. It is set
     * false when a network state arrives while the adapter holds more than 20 items.
     */
    var isInit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        swipe_refresh = findViewById(R.id.swipeRefresh)
        model = getViewModel()
        initAdapter()
        initSwipeToRefresh()
        val iv_back: ImageView = findViewById(R.id.iv_back)
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        val tv_search: TextView = findViewById(R.id.tv_search)
        tv_search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val search_str = findViewById<ClearableEditText>(R.id.et_search).getText().toString()
                val content = search_str.trim()
                // Input that is empty after trimming, such as only spaces, shows a short toast and
                // starts no search.
                if (!TextUtils.isEmpty(content)) {
                    //hide input
                    hideSoftKey()
                    model.active(content)
                } else {
                    ToastUtil.getIstance().showToastShort(this@SearchActivity, "请输入搜索内容")
                }
            }
        })
        val et_search: ClearableEditText = findViewById(R.id.et_search)
        et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Returns true for a search action, even when the input is blank. Any other action
                // returns false, so the editor handles it as usual.
                if (actionId == KeyEvent.KEYCODE_SEARCH || actionId == EditorInfo.IME_ACTION_SEARCH) {

                    val search_str = et_search.getText().toString()
                    val content = search_str.trim()
                    if (!TextUtils.isEmpty(content)) {
                        //hide input
                        hideSoftKey()
                        model.active(content)
                    } else {
                        ToastUtil.getIstance().showToastShort(this@SearchActivity, "请输入搜索内容")
                    }
                    return true
                }
                return false
            }
        })
    }

    private fun getViewModel(): SearchListViewModel {
        // The factory ignores modelClass and always builds a SearchListViewModel with the
        // repository from ServiceLocator. ViewModelProviders keeps that instance across
        // configuration changes, so the factory only runs when no retained model exists.
        return ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return SearchListViewModel(ServiceLocator.instance(this@SearchActivity).searchListRepository) as T
            }
        })[SearchListViewModel::class.java]
    }

    private fun initAdapter() {

        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Worked case: with hasData true, 15 items held and isInit therefore true, the list jumps
        // to the top and refreshes. With 40 items held and isInit false, the callback calls retry
        // instead.
        val adapter = MyListAdapter({
            if (hasData) {
                //如果已有数据，列表滚动到头部并刷新，否则重试
                if (isInit) {
                    findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                    model.refresh()
                } else {
                    model.retry()
                }
            } else {
                //如果初始化的时候没有数据，重试初始化加载
                model.refresh()
            }
        }, this@SearchActivity)
        val animator = findViewById<RecyclerView>(R.id.recyclerView).itemAnimator
        (animator as SimpleItemAnimator).supportsChangeAnimations = false
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        model.posts.observe(this, object : Observer<PagedList<Home>> {
            override fun onChanged(list: PagedList<Home>?) {
                Log.d("Activity", "list: ${list?.size}")
                // A null or empty result is submitted too, so a search with no matches clears the
                // previous results. isInit is set so that a retry does a full refresh.
                if (list != null && list.size > 0) {
                    hasData = true
                    adapter.submitList(list)
                } else {
                    isInit = true
                    adapter.submitList(list)
                }
            }
        })

        model.networkState.observe(this, object : Observer<NetworkState?> {
            override fun onChanged(networkState: NetworkState?) {
                if (adapter.currentList != null) {
                    // With 20 or fewer items, only the first load is likely present, so a later
                    // adapter callback restarts with refresh. With more than 20 items, it retries
                    // instead, keeping the loaded pages.
                    isInit = adapter.currentList!!.size <= 20
                    Log.d("Activity", "networkState adapter.currentList!!.size: ${adapter.currentList!!.size}")
                }
                // The adapter receives every network state, including null, after the flag above
                // is updated.
                adapter.setNetworkState(networkState)
            }
        })
    }

    private fun initSwipeToRefresh() {
        // The swipe spinner shows only while refreshState equals NetworkState.LOADING; any other
        // value, or null, hides it.
        model.refreshState.observe(this, Observer<NetworkState?> { networkState -> swipe_refresh.isRefreshing = networkState == NetworkState.LOADING })
        swipe_refresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A pull-to-refresh calls refresh on the model directly and never reads hasData or
                // isInit.
                model.refresh()
            }
        })
    }
}
