/*
 * Lets the user pick coins from a paged, searchable list and then hands the choice on in one of
 * two ways. It either appends their ids to UserCache.coins_cache and closes, or, for a logged-in
 * user when fromType is not 1, opens a confirm dialog that sets per-coin down/up thresholds and
 * sends them through modelReset. The list comes from model.active, called with "coin_list" on
 * start and on refresh, or with "search_coins" and a keyword after a search. The adapter reports
 * checked rows into mData, which drives the button label and the submit step, and a SUCCESS state
 * from modelReset closes the activity.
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
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.brinotia.bitpush.R
import com.brinotia.bitpush.Adapter.ZixuanListAdapter
import com.brinotia.bitpush.ServiceLocator
import com.brinotia.bitpush.CallBack
import com.brinotia.bitpush.ViewModel.ResetPwdViewModel
import com.brinotia.bitpush.ViewModel.ZixuanListViewModel
import com.brinotia.bitpush.fragment.ProgressNumberListConfirmFragment
import com.brinotia.bitpush.interfaces.OnSelectIcon
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.repository.Status
import com.brinotia.bitpush.util.NetWorkViewUtil
import com.brinotia.bitpush.util.ToastUtil
import com.brinotia.bitpush.vo.MarketCoin
import com.brinotia.bitpush.vo.MarketCoinOp
import com.brinotia.bitpush.vo.UserCache
import com.brinotia.bitpush.widgets.CustomProgressDialog
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_zixuan.*

import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.Locale

class ZixuanActivity : BasicActivity() {
    private lateinit var swipe_refresh: SwipeRefreshLayout
    private lateinit var adapter: ZixuanListAdapter
    private lateinit var modelReset: ResetPwdViewModel
    private lateinit var customProgressDialog: CustomProgressDialog
    /**
     * Mode flag from the intent: 1 sends the selected ids straight to coins_cache with no dialog,
     * and only 0 reads the caller's coin list into mList and mMaps.
     */
    var fromType: Int = 0
    /**
     * Last search text, stored before the emptiness check, so an empty search resets it to "" and
     * swipe-to-refresh then goes back to the full coin list.
     */
    var trim: String = ""
    /**
     * Always overwritten in onCreate from the "offset" extra, which defaults to 0f, and passed on
     * unchanged to the dialog.
     */
    var offset = 2.0f
    var mList: ArrayList<MarketCoin> = ArrayList()
    /**
     * Caller-supplied coins keyed by id, so their saved thresholds can be reused in the dialog; a
     * later coin with the same id replaces an earlier one.
     */
    var mMaps: HashMap<String, MarketCoin> = HashMap()
    /**
     * Replaced as a whole by the adapter on every check change; its Int keys set the order of
     * coins shown in the dialog.
     */
    var mData: HashMap<Int, MarketCoin> = HashMap()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zixuan)
        fromType = intent.getIntExtra("fromType", 0)
        if (fromType == 0) {
            mList = intent.getSerializableExtra("mList") as ArrayList<MarketCoin>
            for (i in mList) {
                mMaps.put(i.id, i)
            }
        }
        offset = intent.getFloatExtra("offset", 0f)
        customProgressDialog = CustomProgressDialog(this@ZixuanActivity)
        swipe_refresh = findViewById(R.id.swipeRefresh)
        model = getViewModel()
        modelReset = getViewModelReset()

        initAdapter()
        // bind to Swipe to refresh
        initSwipeToRefresh()

        // Observed for the follow request made from the dialog callback.
        modelReset.networkState.observe(this, Observer {
            if (it?.status == Status.SUCCESS) {
                finish()
            }
            // Runs for every state, including SUCCESS after finish() has been requested, so the
            // progress dialog is updated either way.
            NetWorkViewUtil.networkStateView(customProgressDialog, it)
        })
        // Created once per onCreate. The click loop appends the selected ids; the dialog callback
        // clears it and sends only the coins it returns, each with its thresholds.
        val mArrays: MutableList<MarketCoinOp> = arrayListOf()
        zixuan_button.setOnClickListener {
            if (mData.size > 0) {
                var ids = ""
                // HashMap iteration, so ids come out in hash order rather than list order; only
                // the dialog path below sorts them.
                for ((_, value) in mData.entries.iterator()) {
                    mArrays.add(MarketCoinOp(value.id, "2", "1"))
                    ids += value.id + ","
                }
                val jsonString = Gson().toJson(mArrays)
                Log.e("zdy", "toJson==" + jsonString)
                val encode = Base64.encodeToString(jsonString.toByteArray(), Base64.DEFAULT)

                Log.e("zdy", "encodeToString==" + encode)
                if (fromType == 1) {
                    // ids always ends with a comma, so substring(0, lastIndex) drops it: "a,b,"
                    // becomes "a,b". mData is non-empty here, so ids is never empty. When
                    // coins_cache is null, no leading comma is added.
                    UserCache.coins_cache = (UserCache.coins_cache?.plus(",") ?: "") + ids.substring(0, ids.lastIndex)
                    finish()
                    return@setOnClickListener
                }
                if (UserCache.isLogin_cache) {
                    val mDialog = ProgressNumberListConfirmFragment()
                    mDialog.setiConfirmView(object : CallBack {
                        override fun callBack(vararg objects: Any?) {
                            // Expects exactly one argument, the edited List<MarketCoin>, and
                            // ignores any other call shape.
                            if (objects.isEmpty() || objects.size != 1)
                                return

                            val mListObjs = objects[0]
                            // Drops what the click loop appended, so the request carries only the
                            // coins the dialog returned.
                            mArrays.clear()
                            for (i in mListObjs as List<MarketCoin>) {
                                val coinOp = MarketCoinOp(i.id, "2", "1")
                                // Formats to one decimal place with a point as the decimal
                                // separator, whatever the device locale. For example, 2.35f
                                // gives "2.4".
                                val down = String.format(Locale.US, "%.1f", i.chg_down)
                                val up = String.format(Locale.US, "%.1f", i.chg_up)

                                coinOp.chg_down = down
                                coinOp.chg_up = up

                                mArrays.add(coinOp)
                            }
                            val toJson = Gson().toJson(mArrays)
                            Log.e("zdy", "toJson==" + toJson)
                            val encodeToString = Base64.encodeToString(toJson.toByteArray(), Base64.DEFAULT)
                            Log.e("zdy", "encodeToString==" + encodeToString)
                            // The payload's "data" is the Base64 of the JSON array; Base64.DEFAULT
                            // also wraps the output with line breaks on long input.
                            modelReset.resetPwd(hashMapOf("m" to "follow", "uid" to UserCache.id_cache, "token" to UserCache.token_cache, "data" to encodeToString))
                        }
                    })
                    val bundle1 = Bundle()
                    val mLists = ArrayList<MarketCoin>()
                    // Sorting the keys lists the coins in ascending key order, for example keys
                    // {7, 2, 5} give rows 2, 5, 7.
                    val sorted = mData.keys.toTypedArray()
                    Arrays.sort(sorted)
                    for (i in sorted) {
                        // A coin the caller already passed in keeps its stored thresholds. Any
                        // other coin gets -10 and 10, written onto the object held in mData.
                        if (mMaps.containsKey(mData[i]!!.id)) {
                            mMaps.get(mData[i]!!.id)?.let { mLists.add(it) }
                        } else {
                            val coin = mData[i]!!
                            coin.chg_down = -10.0f
                            coin.chg_up = 10.0f
                            mLists.add(coin)
                        }
                    }
                    // The dialog reads the list under the key "mArrays", together with the offset.
                    bundle1.putSerializable("mArrays", mLists)
                    bundle1.putFloat("offset", offset)
                    mDialog.arguments = bundle1
                    mDialog.show(supportFragmentManager, "ProgressNumberListConfirmFragment")
                    return@setOnClickListener
                }
                // Path for a user who is not logged in: ids are appended the same way as in view
                // mode, without sending anything.
                UserCache.coins_cache = (UserCache.coins_cache?.plus(",") ?: "") + ids.substring(0, ids.lastIndex)
                finish()

            }
        }
        iv_back.setOnClickListener { finish() }
        et_search.setOnClickListener { }
        tv_search.setOnClickListener {
            trim = et_search.text.toString().trim()
            if (!TextUtils.isEmpty(trim)) {
                // Making the field unfocusable clears its focus before the keyboard is hidden, and
                // the field is made focusable again so it can still be edited.
                et_search.setFocusable(false)
                et_search.setFocusableInTouchMode(false)
                hideSoftKey()
                et_search.setFocusable(true)
                et_search.setFocusableInTouchMode(true)
                // The search result arrives through model.posts and replaces the shown list.
                model.active(hashMapOf("m" to "search_coins", "key_word" to trim))
            } else {
                ToastUtil.getIstance().showToastShort(this, "请输入搜索内容")
            }
        }
        et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH,
                    KeyEvent.KEYCODE_SEARCH -> {

                        trim = et_search.text.toString().trim()
                        if (!TextUtils.isEmpty(trim)) {
                            et_search.setFocusable(false)
                            et_search.setFocusableInTouchMode(false)
                            hideSoftKey()
                            et_search.setFocusable(true)
                            et_search.setFocusableInTouchMode(true)
                            model.active(hashMapOf("m" to "search_coins", "key_word" to trim))
                        } else {
                            ToastUtil.getIstance().showToastShort(this@ZixuanActivity, "请输入搜索内容")
                        }
                        // Consumes the search action; any other editor action returns false and
                        // keeps its default handling.
                        return true
                    }
                }
                return false
            }
        })
        // The first load is issued only after initAdapter and initSwipeToRefresh have attached
        // their observers.
        model.active(hashMapOf("m" to "coin_list"))
    }

    /**
     * ViewModelProviders keeps one instance per activity across configuration changes, so this
     * factory runs only when none exists yet, building the view model from the ServiceLocator
     * repository.
     */
    private fun getViewModel() = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            val repository = ServiceLocator.instance(this@ZixuanActivity).repositoryZixuan
            @Suppress("UNCHECKED_CAST")
            return ZixuanListViewModel(repository) as T
        }
    })[ZixuanListViewModel::class.java]

    private fun getViewModelReset() = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            val repository = ServiceLocator.instance(this@ZixuanActivity).repositoryResetPwd
            @Suppress("UNCHECKED_CAST")
            return ResetPwdViewModel(repository) as T
        }
    })[ResetPwdViewModel::class.java]

    /**
     * Assigned in onCreate before initAdapter runs, because initAdapter and initSwipeToRefresh
     * both observe it.
     */
    private lateinit var model: ZixuanListViewModel
    private fun initAdapter() {
        if (fromType == 1) {
            zixuan_button.setText("请选择要查看的币种")
        } else {
            zixuan_button.setText("请选择要订阅的币种")
        }
        recyclerView.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )
        // The first argument lets the adapter call model.retry() after a failed load, and the
        // listener reports the checked rows.
        adapter = ZixuanListAdapter({ model.retry() }, object : OnSelectIcon {
            override fun onCheckChange(map: HashMap<Int, MarketCoin>?) {
                mData = map as HashMap<Int, MarketCoin>
                if (map.size > 0) {
                    // The label depends on the mode and includes the selection count, for example
                    // 3 checked rows put 3 into the text.
                    if (fromType == 1) {
                        zixuan_button.setText("查看已选择的" + map.size + "个币种")
                    } else {
                        zixuan_button.setText("订阅已选择的" + map.size + "个币种")
                    }
                } else {
                    if (fromType == 1) {
                        zixuan_button.setText("请选择要查看的币种")
                    } else {
                        zixuan_button.setText("请选择要订阅的币种")
                    }
                }
            }
        })
        // turn off change animations for item updates
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView.adapter = adapter
        model.posts.observe(this, Observer<PagedList<MarketCoin>> {
            Log.d("Activity", "list: ${it?.size}")
            // A null or empty result is submitted too, so a search that finds nothing clears the
            // previous list.
            adapter.submitList(it)
        })
        // Passes the paging load state to the adapter, which also holds the retry callback.
        model.networkState.observe(this, Observer {
            adapter.setNetworkState(it)
        })
    }

    private fun initSwipeToRefresh() {
        model.refreshState.observe(this, Observer {
            // The spinner shows only while refreshState is LOADING, and any other state, null
            // included, stops it.
            swipe_refresh.setRefreshing(it == NetworkState.LOADING)
        })
        swipe_refresh.setOnRefreshListener {
            // Refresh repeats whatever was last requested: the full list, or the last non-empty
            // search.
            if (TextUtils.isEmpty(trim)) {
                model.active(hashMapOf("m" to "coin_list"))
            } else {
                model.active(hashMapOf("m" to "search_coins", "key_word" to trim))
            }
        }
    }
}
