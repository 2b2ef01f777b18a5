/*
 * Lists market coins in a paged RecyclerView, lets the user search them by keyword and tick coins,
 * and appends the ticked coin ids to UserCache.coins_cache before closing the host activity. Pages
 * and network states flow from ZixuanListViewModel's LiveData into ZixuanListAdapter, and the
 * adapter reports ticks back through OnSelectIcon, which replaces mData and relabels the button.
 * Every load goes through model.active with a parameter map whose "m" entry chooses "coin_list" or
 * "search_coins". onCreateView builds both view models and the adapter before wiring the observers
 * and listeners that use them, then ends by requesting the full list.
 */
package com.brinotia.bitpush.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.arch.paging.PagedList
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import com.brinotia.bitpush.R
import com.brinotia.bitpush.Adapter.ZixuanListAdapter
import com.brinotia.bitpush.ServiceLocator
import com.brinotia.bitpush.ViewModel.ResetPwdViewModel
import com.brinotia.bitpush.ViewModel.ZixuanListViewModel
import com.brinotia.bitpush.interfaces.OnSelectIcon
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.repository.Status
import com.brinotia.bitpush.util.NetWorkViewUtil
import com.brinotia.bitpush.util.ToastUtil
import com.brinotia.bitpush.vo.MarketCoin
import com.brinotia.bitpush.vo.MarketCoinOp
import com.brinotia.bitpush.vo.UserCache
import com.brinotia.bitpush.widgets.ClearableEditText
import com.brinotia.bitpush.widgets.CustomProgressDialog
import com.google.gson.Gson

class FragmentZixuan : BasicFragment() {
    /**
     * Set true when a null or empty page arrives, and recomputed on each network state; the
     * adapter's retry callback uses it to choose between restarting the list and model.retry.
     */
    var isInit = false

    /**
     * Becomes true once any non-empty page arrives and is not reset anywhere here, so later retry
     * callbacks never take the plain refresh branch.
     */
    var hasData = false

    private lateinit var iv_back: ImageView
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    /**
     * Assigned the same SwipeRefreshLayout as swipeRefresh in onCreateView, so both names refer to
     * one view.
     */
    private lateinit var swipe_refresh: SwipeRefreshLayout
    private lateinit var adapter: ZixuanListAdapter
    private lateinit var model: ZixuanListViewModel
    private lateinit var modelReset: ResetPwdViewModel
    private lateinit var customProgressDialog: CustomProgressDialog
    private lateinit var zixuan_button: MaterialButton
    private lateinit var et_search: ClearableEditText
    private lateinit var tv_search: TextView
    /**
     * Holds the last trimmed search text, which can be empty after a blank submit; refresh reads
     * it to decide which request to repeat.
     */
    var keyword : String =""
    /**
     * Replaced wholesale by each onCheckChange callback; the button handler reads only its values.
     */
    var mData= HashMap<Int, MarketCoin>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.activity_zixuan, container, false)
        zixuan_button = view.findViewById(R.id.zixuan_button)
        et_search = view.findViewById(R.id.et_search)
        tv_search = view.findViewById(R.id.tv_search)
        iv_back = view.findViewById(R.id.iv_back)
        recyclerView = view.findViewById(R.id.recyclerView)
        swipeRefresh = view.findViewById(R.id.swipeRefresh)
        customProgressDialog = CustomProgressDialog(activity!!)
        swipe_refresh = swipeRefresh
        model = getViewModel()
        modelReset = getViewModelReset()
        initAdapter()
        initSwipeToRefresh()
        // A SUCCESS state from the reset view model finishes the host activity, and every state is
        // also passed to NetWorkViewUtil to drive the progress dialog.
        modelReset.networkState.observe(this, Observer {
            if (it?.status == Status.SUCCESS) {
                activity?.finish()
            }
            NetWorkViewUtil.networkStateView(customProgressDialog, it)
        })
        // Created once per view and captured by the button listener, so items added on each click
        // stay in the list.
        val mArrays = ArrayList<MarketCoinOp>()
        zixuan_button.setOnClickListener {
            // This guard ensures selectedIds ends with a comma, so the substring below never runs
            // on an empty string.
            if (mData.size>0){
                var selectedIds=""
                for ((_, value) in mData) {
                    // Each selected coin becomes a MarketCoinOp carrying its id and the fixed
                    // strings "2" and "1"; the resulting JSON and its Base64 form are only logged.
                    mArrays.add(MarketCoinOp(value.id,"2","1"))
                    selectedIds+=value.id+ ","
                }
                val json = Gson().toJson(mArrays);
                Log.e("zdy", "toJson==" + json)
                val bytes = json.toByteArray()
                val encodeToString = Base64.encodeToString(bytes, Base64.DEFAULT);
                Log.e("zdy", "encodeToString==" + encodeToString)


                // Example: ids 5 and 9 give selectedIds "5,9,", and the substring drops the
                // trailing comma to "5,9"; a cache of "3" becomes "3,5,9", and a null cache
                // becomes "5,9". Id order follows HashMap iteration.
                UserCache.coins_cache=(UserCache.coins_cache?.plus(",") ?: "")+selectedIds.substring(0,selectedIds.lastIndex)
                activity?.finish()
            }

        }
        iv_back.setOnClickListener {
            activity?.finish()
        }

        et_search.setOnClickListener {
        }
        tv_search.setOnClickListener {
            // The trimmed text is stored before the emptiness check, so a blank search also makes
            // later refreshes reload the full list.
            keyword = et_search.getText().toString().trim()
            if (!TextUtils.isEmpty(keyword)) {
                // Turning focusability off and back on removes focus from the field while the
                // keyboard is hidden, yet leaves it focusable for the next tap.
                et_search.setFocusable(false)
                et_search.setFocusableInTouchMode(false)
                hideSoftKey()
                et_search.setFocusable(true)
                et_search.setFocusableInTouchMode(true)
                model.active(hashMapOf("m" to "search_coins", "key_word" to keyword))
            } else {
                ToastUtil.getIstance().showToastShort(activity, "请输入搜索内容")
            }
        }
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == KeyEvent.KEYCODE_SEARCH || actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = et_search.getText().toString().trim()
                if (!TextUtils.isEmpty(keyword)) {
                    et_search.setFocusable(false)
                    et_search.setFocusableInTouchMode(false)
                    hideSoftKey()
                    et_search.setFocusable(true)
                    et_search.setFocusableInTouchMode(true)
                    model.active(hashMapOf("m" to "search_coins", "key_word" to keyword))
                } else {
                    ToastUtil.getIstance().showToastShort(activity, "请输入搜索内容")
                }
                return@setOnEditorActionListener true
            }
            false
        }
        // Initial request for the unfiltered coin list.
        model.active(hashMapOf("m" to "coin_list"))
        return view
    }
    private fun getViewModel(): ZixuanListViewModel {
        // The factory builds the view model from repositoryZixuan, and ViewModelProviders reuses
        // an existing instance scoped to this fragment.
        return ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val repo = ServiceLocator.instance(activity!!).repositoryZixuan
                @Suppress("UNCHECKED_CAST")
                return ZixuanListViewModel(repo) as T
            }
        }).get(ZixuanListViewModel::class.java)
    }

    private fun initAdapter() {
        zixuan_button.setText("请选择要查看的币种")
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        adapter = ZixuanListAdapter(
                {
                    if (hasData) {
                        if (isInit) {
                            recyclerView.scrollToPosition(0)
                            refresh()
                        } else {
                            model.retry()
                        }
                    } else {
                        refresh()
                    }
                },object :OnSelectIcon{
                    override fun onCheckChange(map: HashMap<Int, MarketCoin>) {
                        // The button label tracks the selection size and falls back to the prompt
                        // text when nothing is ticked.
                        this@FragmentZixuan.mData=map
                        if (map.size>0){
                            zixuan_button.setText("查看已选择的" + map.size+"个币种")
                        }else{
                            zixuan_button.setText("请选择要查看的币种")
                        }
                    }
                }
        )
        (recyclerView.getItemAnimator() as SimpleItemAnimator).setSupportsChangeAnimations(false)
        // Change animations are turned off just above, before the adapter is attached, so ticking
        // a row does not cross-fade it.
        recyclerView.adapter = adapter
        model.posts.observe(this, Observer<PagedList<MarketCoin>> {
            Log.d("Activity", "list: ${it?.size}")
            // Every page is submitted, so a search without matches clears the previous results;
            // a null or empty page marks isInit.
            if (it != null && it.size > 0) {
                hasData = true
            } else {
                isInit = true
            }
            adapter.submitList(it)
        })

        model.networkState.observe(this, Observer {
            if (adapter.currentList != null) {
                // Example: 20 loaded items or fewer sets isInit true, and 21 or more sets it
                // false, so retry then resumes paging instead of reloading.
                isInit = adapter.currentList!!.size <= 20//判断当前列表的数量
                Log.d("Activity", "networkState adapter.currentList!!.size: " + adapter.currentList!!.size)
            }
            adapter.setNetworkState(it)
        })
    }

    private fun initSwipeToRefresh() {
        model.refreshState.observe(this, Observer {
            // The spinner is shown only while refreshState is LOADING, and any other state,
            // including null, hides it.
            swipe_refresh.setRefreshing(it == NetworkState.LOADING)
        })
        // Pulling the list down reuses refresh, so it repeats the current search or reloads the
        // full list.
        swipeRefresh.setOnRefreshListener {
            refresh()
        }
    }

    /**
     * Refreshing repeats the search for the current keyword, or reloads the full list without one.
     */
    private fun refresh() {
        if (TextUtils.isEmpty(keyword))
            model.active(hashMapOf("m" to "coin_list"))
        else
            model.active(hashMapOf("m" to "search_coins", "key_word" to keyword))
    }

    private fun getViewModelReset(): ResetPwdViewModel {
        return ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Same factory pattern as getViewModel, but it builds from repositoryResetPwd and
                // looks up the activity through the outer fragment reference.
                val repo = ServiceLocator.instance(this@FragmentZixuan.activity!!).repositoryResetPwd
                @Suppress("UNCHECKED_CAST")
                return ResetPwdViewModel(repo) as T
            }
        }).get(ResetPwdViewModel::class.java)
    }
}
