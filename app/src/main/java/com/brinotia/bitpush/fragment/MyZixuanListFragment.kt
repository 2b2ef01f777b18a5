/*
 * Shows the user's watch-listed coins with checkboxes and saves the checked ones when the button
 * is pressed. onCreateView finds the views, builds the view model, then runs initAdapter and
 * initSwipeToRefresh, which observe the model's LiveData, before asking for prices. The coin ids
 * come from UserCache.coins_cache. The data observer marks every loaded coin as checked in
 * adapter.mDataCheckBox, and the button handler reads that map to write coins_cache back before
 * closing the activity.
 */
package com.brinotia.bitpush.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bigkoo.convenientbanner.listener.OnPageChangeListener
import com.brinotia.bitpush.Adapter.EditZixuanAdapter
import com.brinotia.bitpush.R
import com.brinotia.bitpush.ServiceLocator
import com.brinotia.bitpush.ViewModel.MarketPriceViewModel
import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.interfaces.OnSelectIcon
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.util.Utils
import com.brinotia.bitpush.vo.MarketCoin
import com.brinotia.bitpush.vo.MarketCoinOp
import com.brinotia.bitpush.vo.MarketPrice
import com.brinotia.bitpush.vo.UserCache
import com.google.gson.Gson

/**
 * 个人中心自选列表
 */
class MyZixuanListFragment : BasicFragment(), OnPageChangeListener {

    private var param1: String? = null
    private lateinit var model: MarketPriceViewModel
    private lateinit var swipe_refresh: SwipeRefreshLayout
    private lateinit var list_bottom: RecyclerView
    private lateinit var zixuan_button : MaterialButton

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_my_edit_zixuan_list, container, false)
        swipe_refresh = view.findViewById(R.id.swipeRefresh)
        list_bottom = view.findViewById(R.id.recyclerView)
        zixuan_button = view.findViewById(R.id.zixuan_button)
        // This must come before initAdapter and initSwipeToRefresh, which both read model, or the
        // lateinit access throws.
        model = getViewModel()
        initAdapter()
        initSwipeToRefresh()
        // fetch market price
        if (!TextUtils.isEmpty(UserCache.coins_cache)) {
            // TextUtils.isEmpty is true for null, so coins_cache was non-null at the check. For
            // example, "3,7" splits into ["3", "7"].
            val strings = UserCache.coins_cache?.split(",")
            // The list is rewritten through Utils.getCoinsStr, and that same string is both stored
            // back and sent as "coins".
            UserCache.coins_cache = Utils.getCoinsStr(strings!!)
            // The answer is not returned here: it arrives through model.data, whose observer in
            // initAdapter fills the list.
            model.marketPrice(
                hashMapOf(
                    "m" to "coins_price",
                    "coins" to UserCache.coins_cache
                )
            )
        }
        return view
    }

    private fun getViewModel(): MarketPriceViewModel {
        // With this fragment as owner, an existing MarketPriceViewModel is reused across
        // configuration changes, and the factory runs only when none exists yet.
        return ViewModelProviders.of(
            this,
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    // The fragment must be attached here, because activity!! throws otherwise.
                    val repository =
                        ServiceLocator.instance(activity!!.getApplicationContext())
                            .repositoryMarketPrice
                    return MarketPriceViewModel(repository) as T
                }
            }
        ).get(MarketPriceViewModel::class.java)
    }


    private fun initAdapter() {
        list_bottom.layoutManager = LinearLayoutManager(activity, OrientationHelper.VERTICAL, false)
        // The adapter starts empty, and the OnSelectIcon callback does nothing, so the checked
        // state is read only from adapter.mDataCheckBox when the button is pressed.
        val adapter = EditZixuanAdapter(R.layout.layout_edit_zixuan_item, ArrayList(), object : OnSelectIcon {
            override fun onCheckChange(checkedCoins: HashMap<Int, MarketCoin>?) {

            }
        })
        (list_bottom.getItemAnimator() as SimpleItemAnimator).setSupportsChangeAnimations(false)
        list_bottom.adapter = adapter

        // This list is made once and captured by the click listener, so entries from earlier
        // clicks stay in it.
        var mArrays = ArrayList<MarketCoinOp>()
        zixuan_button.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var selectedIds =""
                // Ids are appended in the map's iteration order, so that order decides the order
                // of the saved ids.
                if(adapter.mDataCheckBox.size>0){
                    adapter.mDataCheckBox.forEach {
                        mArrays.add(MarketCoinOp(it.value.id,"2","1"))
                        selectedIds=selectedIds+it.value.id+","
                    }
                    var json = Gson().toJson(mArrays)
                    Log.e("zdy","toJson=="+json)
                    val base64Str = Base64.encodeToString(json.toByteArray(charset("UTF-8")), Base64.DEFAULT)
                    Log.e("zdy","encodeToString=="+base64Str)
                    // This drops the trailing comma. For example, ids 3 and 7 build "3,7," and are
                    // stored as "3,7". The string is never empty here because at least one coin is
                    // selected.
                    UserCache.coins_cache = selectedIds.substring(0, selectedIds.lastIndex)
                }else{
                    // With nothing selected the cache is cleared, so the next time this screen
                    // opens it skips the price request.
                    UserCache.coins_cache = ""
                }
                // The host activity is closed, and UserCache.coins_cache carries the selection
                // back.
                activity?.finish()
            }
        })

        // Each emitted list replaces the adapter's data. A refresh comes through here too and
        // marks every coin as checked again.
        model.data.observe(this, Observer<BitpushApi.ItemList<MarketPrice>> { itemList: BitpushApi.ItemList<MarketPrice>? ->
            if (itemList != null) {
                for (i in 0 until itemList.item_list.size) {
                    // The flag is set before setNewData, so the rows bind already checked.
                    itemList.item_list[i].coin.setIcCheck(true)
                    // Every loaded coin starts out checked, keyed by its list position, so a save
                    // with no changes keeps the whole list.
                    adapter.mDataCheckBox.put(i,  itemList.item_list[i].coin)
                }
                adapter.setNewData(itemList.item_list)
            }
        })
        model.networkState.observe(this, Observer<NetworkState?> {
        })
    }

    private fun initSwipeToRefresh() {
        // The spinner shows only while the state is LOADING. Any other state, null included, hides
        // it.
        model.networkState.observe(this, Observer<NetworkState> { networkState: NetworkState? ->
            swipe_refresh.setRefreshing(networkState == NetworkState.LOADING)
        })
        swipe_refresh.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            // A pull re-runs the last request through the model, and the result returns through
            // the same model.data observer.
            model.refresh()
        })
    }

    /**
     * These OnPageChangeListener callbacks are empty, so page and scroll events cause no action in
     * this fragment.
     */
    override fun onPageSelected(position: Int) {

    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

    }
}
