/*
 * Shows a list of market coins that the user can search, backed by paged data from
 * ZixuanListViewModel. On creation it loads the full coin list. The search button and the keyboard
 * search action both send a "search_coins" request with the trimmed keyword. The view model's
 * LiveData feeds the adapter's pages, the adapter's load state and the swipe-refresh spinner. A
 * second view model's network state drives a progress dialog and closes the screen on success.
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
import android.support.v7.widget.SimpleItemAnimator
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.brinotia.bitpush.Adapter.ZixuanSearchListAdapter
import com.brinotia.bitpush.R
import com.brinotia.bitpush.ServiceLocator
import com.brinotia.bitpush.ViewModel.ResetPwdViewModel
import com.brinotia.bitpush.ViewModel.ZixuanListViewModel
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.repository.Status
import com.brinotia.bitpush.util.NetWorkViewUtil
import com.brinotia.bitpush.util.ToastUtil
import com.brinotia.bitpush.vo.MarketCoin
import com.brinotia.bitpush.widgets.CustomProgressDialog
import kotlinx.android.synthetic.main.activity_zixuan_search.*

class ZixuanSearchActivity : BasicActivity() {

    private lateinit var model: ZixuanListViewModel
    private lateinit var modelReset: ResetPwdViewModel
    private lateinit var adapter: ZixuanSearchListAdapter
    private lateinit var customProgressDialog: CustomProgressDialog
    // Keyword from the last search attempt, which the refresh listener reads. It is overwritten
    // even when the field is blank, so searching "btc" and then searching with an empty field
    // makes the next refresh reload the full coin list.
    var trim: String = ""
    // Assigned in onCreate from R.id.swipeRefresh, and it must be set before initSwipeToRefresh
    // runs.
    private lateinit var swipe_refresh: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zixuan_search)
        customProgressDialog = CustomProgressDialog(this)

        swipe_refresh = findViewById(R.id.swipeRefresh)

        // Both view models must exist before initAdapter and initSwipeToRefresh, which observe
        // their LiveData; reading a lateinit field earlier would throw.
        model = getViewModel()
        modelReset = getViewModelReset()

        initAdapter()
        initSwipeToRefresh()

        // Any SUCCESS state from the reset model finishes the activity. Every state, including
        // SUCCESS, is also passed on to update the progress dialog.
        modelReset.networkState.observe(this,
            Observer<NetworkState> { networkState ->
                if (networkState?.status == Status.SUCCESS) {
                    finish()
                }
                NetWorkViewUtil.networkStateView(customProgressDialog, networkState)
            })

        iv_back.setOnClickListener { finish() }

        et_search.setOnClickListener {
        }
        tv_search.setOnClickListener {
            trim = et_search.text.toString().trim()
            if (!TextUtils.isEmpty(trim)) {

                // Turning focusability off makes the field lose focus before the keyboard is
                // hidden. Turning it back on lets the user tap into the field again.
                et_search.setFocusable(false);
                et_search.setFocusableInTouchMode(false);
                hideSoftKey()
                et_search.setFocusable(true);
                et_search.setFocusableInTouchMode(true);
                // "m" selects the request type and "key_word" carries the trimmed text.
                model.active(hashMapOf("m" to "search_coins", "key_word" to trim))
            } else {
                ToastUtil.getIstance()
                    .showToastShort(this, "请输入搜索内容")
            }
        }

        et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Both codes are accepted as a search. Returning true consumes the action; other
                // actions return false so the default editor handling still runs.
                if (actionId == KeyEvent.KEYCODE_SEARCH || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    trim = et_search.text.toString().trim()
                    if (!TextUtils.isEmpty(trim)) {

                        et_search.setFocusable(false);
                        et_search.setFocusableInTouchMode(false);
                        hideSoftKey()
                        et_search.setFocusable(true);
                        et_search.setFocusableInTouchMode(true);
                        model.active(hashMapOf("m" to "search_coins", "key_word" to trim))
                    } else {
                        ToastUtil.getIstance()
                            .showToastShort(this@ZixuanSearchActivity, "请输入搜索内容")
                    }
                    return true
                }
                return false
            }
        })

        // Initial load of the unfiltered coin list, which also runs when the activity is
        // recreated.
        model.active(hashMapOf("m" to "coin_list"))
    }


    private fun getViewModel(): ZixuanListViewModel {
        // ViewModelProviders keeps the instance for this activity across configuration changes, so
        // the factory builds a new view model only when none is stored yet.
        return ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val repo = ServiceLocator.instance(this@ZixuanSearchActivity).repositoryZixuan
                return ZixuanListViewModel(repo) as T
            }
        }).get(ZixuanListViewModel::class.java)
    }

    private fun initAdapter() {
        recyclerView.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        // The adapter's retry callback delegates to the view model's retry.
        adapter = ZixuanSearchListAdapter(retryCallback = { model.retry() })
        (recyclerView.getItemAnimator() as SimpleItemAnimator).setSupportsChangeAnimations(false)
        recyclerView.setAdapter(adapter)
        model.posts.observe(this,
            Observer<PagedList<MarketCoin>> { list ->
                Log.d("Activity", "list: ${list?.size}")
                list?.let {
                    // An empty page is submitted too, so a load that returns nothing clears the
                    // previously shown list.
                    adapter.submitList(list)
                }
            })
        // The adapter receives every load state of the paged list.
        model.networkState.observe(this,
            Observer<NetworkState> { networkState -> adapter.setNetworkState(networkState) })
    }

    private fun initSwipeToRefresh() {
        // The spinner shows only while the state equals LOADING; any other state, including null,
        // stops it.
        model.refreshState.observe(this,
            Observer<NetworkState> { networkState -> swipe_refresh.isRefreshing = networkState == NetworkState.LOADING })
        swipe_refresh.setOnRefreshListener {
            // Refresh repeats the search for the last keyword if one was entered, else reloads the
            // full coin list.
            if (TextUtils.isEmpty(trim)) {
                model.active(hashMapOf("m" to "coin_list"))
            } else {
                model.active(hashMapOf("m" to "search_coins", "key_word" to trim))
            }

        }
    }

    // Same factory pattern as getViewModel, built from the repositoryResetPwd repository.
    private fun getViewModelReset(): ResetPwdViewModel {
        return ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val repo = ServiceLocator.instance(this@ZixuanSearchActivity).repositoryResetPwd
                return ResetPwdViewModel(repo) as T
            }
        }).get(ResetPwdViewModel::class.java)
    }

}
