/*
 * Runs a keyword search over news items and shows the results as a paged list. Typing a query and
 * tapping the search button or the keyboard's search action sends the keyword to
 * MyNewsExpressListViewModel. The view model's LiveData streams feed a RecyclerView adapter and a
 * SwipeRefreshLayout. The hasData and isInit flags are updated by the observers, and the adapter's
 * retry callback reads them to choose between a full refresh and a retry.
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

import com.blankj.utilcode.util.KeyboardUtils
import com.brinotia.bitpush.Adapter.MyNewsExpressListAdapterSearch
import com.brinotia.bitpush.R
import com.brinotia.bitpush.ServiceLocator
import com.brinotia.bitpush.ViewModel.MyNewsExpressListViewModel
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.util.ToastUtil
import com.brinotia.bitpush.vo.Home
import com.brinotia.bitpush.widgets.ClearableEditText

/**
 * 搜索快讯
 */
class SearchExpressActivity : BasicActivity() {

    private lateinit var model: MyNewsExpressListViewModel
    /**
     * Becomes true once any non-empty page list arrives and is never reset afterwards.
     */
    var hasData: Boolean = false
    /**
     * Set by the empty-list branch and recomputed from the list size on each network state change.
     */
    var isInit: Boolean = false

    private lateinit var list_bottom: RecyclerView

    private lateinit var swipe_refresh: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_express_search)

        swipe_refresh = this.findViewById(R.id.swipeRefresh)
        list_bottom = this.findViewById(R.id.recyclerView)
        // The model must be assigned before initAdapter and initSwipeToRefresh, since both observe
        // its LiveData and the lateinit field would throw if read first.
        model = getViewModel()
        initAdapter()
        initSwipeToRefresh()

        // Opens the keyboard on the search field straight away so the user can type at once.
        KeyboardUtils.showSoftInput(findViewById<ClearableEditText>(R.id.et_search))
        this.findViewById<ImageView>(R.id.iv_back).setOnClickListener({ finish() })

        this.findViewById<TextView>(R.id.tv_search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Trimming makes whitespace-only input count as empty, so it shows the toast
                // instead of running a search.
                trim = findViewById<ClearableEditText>(R.id.et_search).text.toString().trim()
                if (!TextUtils.isEmpty(trim)) {
                    // Switching focusability off and back on makes the field give up its focus
                    // around hideSoftKey before the query is sent.
                    findViewById<ClearableEditText>(R.id.et_search).isFocusable = false
                    findViewById<ClearableEditText>(R.id.et_search).isFocusableInTouchMode = false
                    hideSoftKey()
                    findViewById<ClearableEditText>(R.id.et_search).isFocusable = true
                    findViewById<ClearableEditText>(R.id.et_search).isFocusableInTouchMode = true
                    // Only this call and the identical one in the editor listener start a search;
                    // results come back through the posts observer set up in initAdapter.
                    model.active(hashMapOf("m" to "search_express", "key_word" to trim))
                } else ToastUtil.getIstance().showToastShort(this@SearchExpressActivity, "请输入搜索内容")
            }

        })

        this.findViewById<ClearableEditText>(R.id.et_search).setOnEditorActionListener { _, actionId, _ ->
            // search action from the soft keyboard
            if (actionId == KeyEvent.KEYCODE_SEARCH || actionId == EditorInfo.IME_ACTION_SEARCH) {
                trim = findViewById<ClearableEditText>(R.id.et_search).text.toString().trim()
                if (!TextUtils.isEmpty(trim)) {
                    findViewById<ClearableEditText>(R.id.et_search).isFocusable = false
                    findViewById<ClearableEditText>(R.id.et_search).isFocusableInTouchMode = false
                    hideSoftKey()
                    findViewById<ClearableEditText>(R.id.et_search).isFocusable = true
                    findViewById<ClearableEditText>(R.id.et_search).isFocusableInTouchMode = true
                    model.active(hashMapOf("m" to "search_express", "key_word" to trim))
                } else ToastUtil.getIstance().showToastShort(this@SearchExpressActivity, "请输入搜索内容")
                // Returning true consumes the search action, while other actions return false and
                // keep their default handling.
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    private fun getViewModel(): MyNewsExpressListViewModel {
        // ViewModelProviders keeps one instance per activity across configuration changes, so the
        // factory runs only when no model exists yet.
        return ViewModelProviders.of(this,
                object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        val repo = ServiceLocator.instance(applicationContext).myNewsExpressListRepository
                        @Suppress("UNCHECKED_CAST")
                        return MyNewsExpressListViewModel(repo) as T
                    }
                }).get(MyNewsExpressListViewModel::class.java)
    }

    var mMap = HashMap<String, String>()
    /**
     * Holds the last submitted keyword, shared by both search triggers.
     */
    var trim: String = ""

    private fun initAdapter() {
        list_bottom.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        // retry callback: refresh when there is no data or only the first page, otherwise retry
        val adapter = MyNewsExpressListAdapterSearch({
            // With no data, or with isInit set, the callback refreshes; otherwise it retries. For
            // example, a 15-item list gives isInit true and a refresh, while a 40-item list gives
            // a retry.
            if (hasData) {
                if (isInit) model.refresh() else model.retry()
            } else model.refresh()

        }, this)
        (list_bottom.getItemAnimator() as SimpleItemAnimator).setSupportsChangeAnimations(false)
        list_bottom.setAdapter(adapter)
        model.posts.observe(this, Observer<PagedList<Home>> {
            Log.d("Activity", "list: ${it?.size}")
            // A null or empty list is submitted too, so a search with no matches clears the
            // previous results.
            if (it != null && it.size > 0) {
                hasData = true
                adapter.submitList(it)
            } else {
                isInit = true
                adapter.submitList(it)
            }

        })
        model.networkState.observe(this, Observer<NetworkState> {
            if (adapter.currentList != null) {
                // A list of 20 or fewer items sets isInit, so the retry callback then refreshes
                // instead of retrying.
                isInit = adapter.currentList!!.size <= 20
                Log.d("Activity", "networkState adapter.currentList!!.size: ${adapter.currentList!!.size}")
            }
            adapter.setNetworkState(it)
        })
    }

    private fun initSwipeToRefresh() {
        model.refreshState.observe(this, Observer {
            // The spinner shows only while the refresh state is LOADING; any other state, null
            // included, hides it.
            swipe_refresh.isRefreshing = it == NetworkState.LOADING
        })
        swipe_refresh.setOnRefreshListener {
            model.refresh()
        }
    }
}
