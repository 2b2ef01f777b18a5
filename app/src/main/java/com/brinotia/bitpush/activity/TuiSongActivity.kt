/*
 * Shows and edits a user's push subscriptions: a grid of categories, a list of coins with their
 * change thresholds, and a container of tags. Category names come from HomeTabViewModel, and which
 * categories are selected comes from the followed-data reply that FollowDataViewModel delivers.
 * That same reply also fills the coin list. onResume and pull-to-refresh request the followed
 * data, the VIP status and the tags again. Category taps are batched by a repeating Handler
 * runnable into one follow() request. Coin removals go through modelFollowData, threshold edits go
 * through modelReset, and tag deletions call BitpushApi directly. The offset field is set by
 * vipstatus and passed to the coin screen and the threshold dialog.
 */
package com.brinotia.bitpush.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.design.button.MaterialButton
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.util.Base64
import android.util.Log
import android.view.View

import co.lujun.androidtagview.TagContainerLayout
import co.lujun.androidtagview.TagView

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.GsonUtils
import com.brinotia.bitpush.Adapter.BizhongAdapter
import com.brinotia.bitpush.Adapter.PinDaoAdapter
import com.brinotia.bitpush.CallBack
import com.brinotia.bitpush.R
import com.brinotia.bitpush.ServiceLocator
import com.brinotia.bitpush.ViewModel.FollowDataViewModel
import com.brinotia.bitpush.ViewModel.HomeTabViewModel
import com.brinotia.bitpush.ViewModel.ResetPwdViewModel
import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.fragment.ProgressNumberConfirmFragment
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.repository.Status
import com.brinotia.bitpush.util.TripleDES
import com.brinotia.bitpush.util.Utils
import com.brinotia.bitpush.vo.CategoriesFollow
import com.brinotia.bitpush.vo.MarketCoin
import com.brinotia.bitpush.vo.MarketCoinOp
import com.brinotia.bitpush.vo.SubBean
import com.brinotia.bitpush.vo.UserCache
import com.brinotia.bitpush.widgets.CustomProgressDialog
import com.brinotia.bitpush.widgets.GridSpacingItemDecoration
import com.google.gson.Gson
import com.orhanobut.logger.Logger

import java.io.Serializable
import java.util.Locale

import kotlin.text.Charsets

import kotlinx.android.synthetic.main.activity_tuisong_list.*

import retrofit2.Response

@Suppress("IMPLICIT_BOXING_IN_IDENTITY_EQUALS")
class TuiSongActivity : BasicActivity() {
    /**
     * Adapter for the coin list in recyclerView1; each followed-data reply replaces its data, and
     * removals and threshold edits change single rows in place.
     */
    private lateinit var coinAdapter: BizhongAdapter
    private var customProgressDialog: CustomProgressDialog? = null
    private lateinit var model: HomeTabViewModel
    private lateinit var modelFollowData: FollowDataViewModel
    /**
     * Assigned in onCreate from R.id.swipeRefresh before initSwipeToRefresh runs, because that
     * method uses it at once.
     */
    private lateinit var swipe_refresh: SwipeRefreshLayout
    /**
     * Holds the tags from the last successful getusertags reply; each such reply replaces the
     * whole list.
     */
    var tagList: List<String> = ArrayList()
    /**
     * Step value passed to ZixuanActivity and the threshold dialog; vipstatus sets it back to 2f
     * on every successful reply and lowers it to 1f only when status is "1".
     */
    var offset = 2.0f
    /**
     * Set by the debounce runnable to the category adapter's map just before follow() reads it;
     * this assigns a reference, so it is the same map object, not a copy.
     */
    var mData = HashMap<Int, CategoriesFollow>()
    private lateinit var modelReset: ResetPwdViewModel

    /**
     * Category grid adapter; select() records tapped items in its mDatas map, which follow() later
     * turns into operations.
     */
    private lateinit var adapter: PinDaoAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tuisong_list)
        Utils.setUpToolbar(this,"推送订阅")
        customProgressDialog = CustomProgressDialog(this)
        swipe_refresh = findViewById(R.id.swipeRefresh)
        modelFollowData = getFollowDataViewModel()
        model = getViewModel()
        modelReset = getViewModelReset()
        // initAdapter reads model, modelFollowData and modelReset, so all three view-models must
        // be assigned on the lines above before it runs.
        initAdapter()
        initSwipeToRefresh()


        findViewById<MaterialButton>(R.id.add_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val bundle = Bundle()
                // Passes the current coin list to the next screen; the cast throws
                // ClassCastException if the adapter's list type isn't Serializable.
                val mList = coinAdapter.data
                bundle.putSerializable("mList", mList as Serializable)
                startActivity(Intent(this@TuiSongActivity,ZixuanActivity::class.java).putExtras(bundle).putExtra("offset",offset))
            }

        })

        findViewById<MaterialButton>(R.id.add_button2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val bundle = Bundle()
                // Passes the tags now shown to TagListActivity; onResume runs allTags again when
                // this screen comes back, so changes made there appear here.
                val mList = findViewById<TagContainerLayout>(R.id.tclContent).tags
                bundle.putSerializable("tagList", mList as Serializable)
                startActivity(Intent(this@TuiSongActivity,TagListActivity::class.java).putExtras(bundle))
            }

        })
        // Starts with an empty container; allTags fills it when the server replies.
        findViewById<TagContainerLayout>(R.id.tclContent).removeAllTags()
        findViewById<TagContainerLayout>(R.id.tclContent).setOnTagClickListener(object : TagView.OnTagClickListener {
            override fun onTagClick(position: Int, text: String?) {
                MaterialDialog.Builder(this@TuiSongActivity)
                        .title("提示")
                        .content("是否确认删除"+text+"标签？")
                        .positiveColor(Color.parseColor("#29a1f7"))
                        .positiveText(R.string.agree)
                        .negativeColor(Color.parseColor("#666666"))
                        .negativeText(R.string.disagree)
                        .onPositive(object :MaterialDialog.SingleButtonCallback{
                            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                // If the library passes a null text, the server is not called, but
                                // the tag is still removed from the view after confirmation.
                                if (text != null) {
                                    delTags(text)
                                }
                                findViewById<TagContainerLayout>(R.id.tclContent).removeTag(position)
                            }
                        }).show()

            }

            override fun onTagLongClick(position: Int, text: String?) {
            }

            override fun onTagCrossClick(position: Int) {
                MaterialDialog.Builder(this@TuiSongActivity)
                        .title("提示")
                        .content("是否确认删除"+findViewById<TagContainerLayout>(R.id.tclContent).getTagText(position)+"标签？")
                        .positiveColor(Color.parseColor("#29a1f7"))
                        .positiveText(R.string.agree)
                        .negativeColor(Color.parseColor("#666666"))
                        .negativeText(R.string.disagree)
                        .onPositive(object :MaterialDialog.SingleButtonCallback{
                            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                // Reads the tag text when the user confirms, using the position
                                // captured when the cross was clicked.
                                var text = findViewById<TagContainerLayout>(R.id.tclContent).getTagText(position)
                                if (text != null) {
                                    delTags(text)
                                }
                                findViewById<TagContainerLayout>(R.id.tclContent).removeTag(position)
                            }
                        }).show()
            }
        })

        modelReset.networkState.observe(this, Observer {
            if (it?.status == Status.SUCCESS) {
            }
        })

    }

    /**
     * Sets up both lists and registers every observer that fills them. The category grid starts
     * empty, gets its names from homeTab, and gets its selection state from the followed-data map.
     * The coin list is filled only from the followed-data reply.
     */
    private fun initAdapter() {
        // Collects followed categories by category_id across every followed-data reply; entries
        // are added or overwritten here and nothing in this code removes them.
        val hashMap = HashMap<String, CategoriesFollow>()
        // This same list object is given to PinDaoAdapter; the homeTab observer clears and refills
        // it before calling setNewData.
        var mDatas = ArrayList<CategoriesFollow>()
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        adapter = PinDaoAdapter(R.layout.layout_pindao, mDatas)
        // 开始时间
        var firstClick = 0L
        // 设置的总时间
        val totalTime = 2000L
        // Created in onCreate, so it posts to the main thread's looper, and the runnable may touch
        // the adapter and start the network call.
        val handler = Handler()

        // Debounces category taps: the runnable re-posts itself every 2000 ms and calls follow()
        // only once more than 2000 ms have passed since the last tap. Taps at t=0 and t=1.5 s
        // cause a single send at the first check after t=3.5 s. Resetting firstClick to 0 makes
        // each burst of taps send once. Once the screen is destroyed the runnable stops re-posting,
        // so the handler lets the activity go.
        runnable = Runnable {
            // A firstClick of 0 means no tap is waiting, so the check does nothing apart from
            // scheduling itself again.
            if (firstClick > 0) {
                // 如果当前的时间减去点击的时间大于设置总时间
                if (System.currentTimeMillis() - firstClick > totalTime) {
                    Log.e("zdyzdy", "时间大于3秒");
                    firstClick = 0;
                    // Takes the adapter's current selections at send time, so every tap made
                    // during the quiet period is included in the one request.
                    mData = adapter.mDatas
                    follow()
                }
            }
            if (!isDestroyed) handler.postDelayed(runnable, totalTime);//每2秒执行一次runnable.
        }
        // Starts the polling loop; the first check runs 2000 ms after the screen is created.
        handler.postDelayed(runnable, totalTime);//每2秒执行一次runnable.

        // Each tap restarts the quiet period and changes the item only in the adapter; the network
        // request waits for the runnable.
        adapter.setOnItemClickListener { quickAdapter, _, i ->
            firstClick = System.currentTimeMillis()

            adapter.select(i, quickAdapter.getItem(i) as CategoriesFollow)
        }
        // The first argument matches the grid's span count of 4 set above.
        recyclerView.addItemDecoration(GridSpacingItemDecoration(4, 20, true))
        recyclerView.adapter = adapter
        var coins = ArrayList<MarketCoin>()
        recyclerView1.layoutManager = GridLayoutManager(this, 1)
        coinAdapter = BizhongAdapter(R.layout.layout_bizhong, coins)
        coinAdapter.setCallBack(object : CallBack {
            override fun callBack(os: Array<out Any?>) {
                // The adapter's callback sends [item, position] in that order; the casts depend on
                // this order.
                var item = os[0] as MarketCoin
                var i = os[1] as Int
                AlertDialog.Builder(this@TuiSongActivity, R.style.MyAlert)
                        .setMessage("取消订阅\"" + item.abbreviation + "\"")
                        .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, which: Int) {
                                di.dismiss()

                                var mData_selected = ArrayList<MarketCoinOp>()
                                // Removal uses MarketCoinOp(id, "2", "2"); a threshold save uses
                                // (id, "2", "1"), and category follow() uses "1" as the second
                                // field.
                                mData_selected.add(MarketCoinOp(item.id, "2", "2"))
                                var jsonString = Gson().toJson(mData_selected)
                                Log.e("zdy", "toJson==" + jsonString)
                                // The payload is the operation list as JSON, then UTF-8 bytes,
                                // then Base64 with flag 0 (DEFAULT), which adds a line break after
                                // every 76 output characters.
                                var data = Base64.encodeToString(jsonString.toByteArray(Charsets.UTF_8), 0)
                                Log.e("zdy", "encodeToString==" + data)
                                modelFollowData.followData(
                                        hashMapOf("m" to "follow", "uid" to UserCache.id_cache,
                                                "token" to UserCache.token_cache, "data" to data))
                                // The row is removed as soon as the request is queued, without
                                // waiting for the server's answer; i is the position the callback
                                // reported.
                                coinAdapter.data.removeAt(i)
                                coinAdapter.notifyItemRemoved(i)
                            }

                        }).setNegativeButton("取消", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        di.dismiss()
                    }

                }).show()
            }

        })

        // A tap opens the threshold dialog, prefilled with the coin's name, its current chg_down
        // and chg_up, and the step offset.
        coinAdapter.setOnItemClickListener { quickAdapter, _, i ->
            var item = quickAdapter.getItem(i) as MarketCoin
            val progressNumberConfirmFragment = ProgressNumberConfirmFragment()
            progressNumberConfirmFragment.setiConfirmView(object : CallBack {
                override fun callBack(os: Array<out Any?>) {
                    // An empty array means no values came back; only a two-element array saves
                    // anything, and any other size is ignored.
                    if (os.isEmpty()) {
                        return
                    } else if (os.size == 2) {
                        var left = os[0] as Float
                        var right = os[1] as Float
                        Logger.d("left==" + left + ";      right==" + right)
                        // Rounds to one decimal place; Locale.US keeps the '.' separator, so
                        // toFloat below can parse the string in any device locale. Example: left
                        // 2.46f gives "2.5".
                        var format = String.format(Locale.US, "%.1f", left) //返回保留一位小数的字符串
                        var format1 = String.format(Locale.US, "%.1f", right) //返回保留一位小数的字符串
                        Logger.d("format==" + format + ";      format1==" + format1)

                        // Puts the rounded values into the row so the list shows exactly what is
                        // sent to the server.
                        coinAdapter.data[i].setChg_down(format.toFloat())
                        coinAdapter.data[i].setChg_up(format1.toFloat())
                        coinAdapter.notifyItemChanged(i)

                        //订阅rest
                        var mData_selected = ArrayList<MarketCoinOp>()
                        var sub_char = ""
                        var marketCoinOp = MarketCoinOp(item.id, "2", "1")
                        marketCoinOp.setChg_down(format)
                        marketCoinOp.setChg_up(format1)
                        mData_selected.add(marketCoinOp)

                        sub_char = sub_char + item.id + ","
                        var jsonString = Gson().toJson(mData_selected)
                        Log.e("zdy", "toJson==" + jsonString)
                        var data = Base64.encodeToString(jsonString.toByteArray(Charsets.UTF_8), 0)
                        Log.e("zdy", "encodeToString==" + data)
                        // Sends the threshold change through modelReset with m set to "follow";
                        // the network state of that view-model is observed in onCreate.
                        modelReset.resetPwd(
                                hashMapOf("m" to "follow", "uid" to UserCache.id_cache,
                                        "token" to UserCache.token_cache, "data" to data))
                    }
                }

            })

            val bundle = Bundle()
            bundle.putString("coinName", item.abbreviation)
            bundle.putFloat("chg_down", item.chg_down)
            bundle.putFloat("chg_up", item.chg_up)
            bundle.putFloat("offset", offset)

            progressNumberConfirmFragment.setArguments(bundle)
            progressNumberConfirmFragment.show(supportFragmentManager, "ProgressNumberConfirmFragment")
        }
        recyclerView1.addItemDecoration(GridSpacingItemDecoration(1, 20, true))
        recyclerView1.adapter = coinAdapter

        // A null or empty reply keeps the current grid; otherwise every entry becomes an
        // unselected CategoriesFollow, and the hash map from the followed-data reply supplies the
        // real selection state.
        model.homeTab.observe(this, Observer {
            if (it == null || it.isEmpty()) {
                return@Observer
            }
            mDatas.clear()
            for (i in it) {
                mDatas.add(CategoriesFollow(i.catgory_id, false, i.name))
            }
            adapter.setNewData(mDatas)

        })
        // Asks for the category names once for each time the activity is created; unlike the
        // followed data, they are not refreshed in onResume.
        model.getHomeTab()

        // The category map is pushed to the grid only when the reply has categories, but the coin
        // list is replaced on every non-null reply, even when its coins are empty.
        modelFollowData.data.observe(this, Observer<BitpushApi.Guanzhu> {
            if (it == null) {
                return@Observer
            }
            if (!it.category.isEmpty()) {
                for (data in it.category) {
                    hashMap.put(data.category_id, data)
                }
                adapter.setHashMap(hashMap)
                adapter.notifyDataSetChanged()
            }

            coinAdapter.setNewData(it.coins)
        })
    }

    /**
     * Runs on every return to this screen, including after ZixuanActivity or TagListActivity
     * closes, so subscriptions, VIP status and tags are fetched again each time.
     */
    override fun onResume() {
        super.onResume()
        modelFollowData.followData(hashMapOf("m" to "user_followdata", "uid" to UserCache.id_cache,
                "token" to UserCache.token_cache))
        vipstatus()
        allTags()
    }

    private lateinit var runnable: Runnable
    var isSuccess =false;
    /**
     * Builds one MarketCoinOp(category_id, "1", type) for each entry in mData, with type "1" when
     * the entry is selected and "2" when it is not; an empty map sends nothing. Example: two
     * entries, one selected, give [op(a,"1","1"), op(b,"1","2")].
     */
    private fun follow() {
        if (mData.size > 0) {
            var mData_selected = ArrayList<MarketCoinOp>()
            for (item in mData.entries.iterator()) {
                var type = ""
                if (item.value.isSelected) {
                    type = "1"
                } else {
                    type = "2"
                }
                mData_selected.add(MarketCoinOp(item.value.category_id, "1", type))
            }
            var jsonString = Gson().toJson(mData_selected)
            Log.e("zdy", "toJson==" + jsonString)
            var data = Base64.encodeToString(jsonString.toByteArray(Charsets.UTF_8), 0)
            Log.e("zdy", "encodeToString==" + data)
            modelFollowData.followData(
                    hashMapOf("m" to "follow", "uid" to UserCache.id_cache,
                            "token" to UserCache.token_cache, "data" to data))
        }
    }

    /**
     * The refresh spinner follows only modelFollowData's network state; a pull runs the same three
     * requests that onResume starts.
     */
    private fun initSwipeToRefresh() {

        modelFollowData.networkState.observe(this, Observer {
            // Shows the spinner only while the state equals NetworkState.LOADING; any other state,
            // including null, hides it.
            swipe_refresh.isRefreshing = it == NetworkState.LOADING
        })
        swipe_refresh.setOnRefreshListener {
            vipstatus()
            allTags()
            modelFollowData.followData(hashMapOf("m" to "user_followdata", "uid" to UserCache.id_cache,
                    "token" to UserCache.token_cache))
        }
    }

    /**
     * ViewModelProviders calls create only when this activity has no FollowDataViewModel yet, so
     * after a configuration change the existing instance and its repository are reused.
     */
    private fun getFollowDataViewModel(): FollowDataViewModel {
        return ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val repository = ServiceLocator.instance(this@TuiSongActivity).repositoryFollowData
                @Suppress("UNCHECKED_CAST")
                return FollowDataViewModel(repository) as T
            }
        }).get(FollowDataViewModel::class.java)
    }

    private fun getViewModel(): HomeTabViewModel {
        return ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val repository = ServiceLocator.instance(this@TuiSongActivity).homeTabRepository
                @Suppress("UNCHECKED_CAST")
                return HomeTabViewModel(repository) as T
            }
        }).get(HomeTabViewModel::class.java)
    }

    /**
     * Sends a JSON map with action "del", encrypted by TripleDES.encrypt, and queues the call
     * asynchronously. The callers have already removed the tag from the view, and a failure is
     * only printed.
     */
    fun delTags(tags:String) {
        val map = HashMap<String, String>()

        map["c"] = "index"
        map["m"] = "setusertags"
        map["tags"] = tags
        map["action"] = "del"

        map["uid"] = UserCache.id_cache
        map["token"] = UserCache.token_cache

        val params = GsonUtils.toJson(map)

        val call = BitpushApi.create().setusertags(TripleDES.encrypt(params))
        call.enqueue(object : retrofit2.Callback<BitpushApi.BaseResponse<Any>> {

            override fun onFailure(call: retrofit2.Call<BitpushApi.BaseResponse<Any>>, t: Throwable) {
                t.printStackTrace()
            }

            override fun onResponse(
                    call: retrofit2.Call<BitpushApi.BaseResponse<Any>>,
                    response: Response<BitpushApi.BaseResponse<Any>>
            ) {
            }
        })
    }



    /**
     * Fetches the user's tags with the same request pattern and, on success, replaces everything
     * shown in the container.
     */
    private fun allTags() {
        val map = HashMap<String, String>()

        map["c"] = "index"
        map["m"] = "getusertags"

        map["uid"] = UserCache.id_cache
        map["token"] = UserCache.token_cache

        val params = GsonUtils.toJson(map)

        val call = BitpushApi.create().getusertags(TripleDES.encrypt(params))
        call.enqueue(object : retrofit2.Callback<BitpushApi.BaseResponse<Array<String>>> {

            override fun onFailure(call: retrofit2.Call<BitpushApi.BaseResponse<Array<String>>>, t: Throwable) {
                t.printStackTrace()
            }

            override fun onResponse(
                    call: retrofit2.Call<BitpushApi.BaseResponse<Array<String>>>,
                    response: Response<BitpushApi.BaseResponse<Array<String>>>
            ) {
                try {
                    if (response.isSuccessful) {

                        // If the body or its data is null, the !! throws a NullPointerException;
                        // the catch below prints it and the tags shown before stay unchanged.
                        tagList = response.body()?.data?.toList()!!
                        // On Android, Retrofit calls onResponse on the main thread by default, so
                        // the view can be changed here directly.
                        findViewById<TagContainerLayout>(R.id.tclContent).setTags(tagList)
                        isSuccess =true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Fetches the subscription status; the reply decides the offset step and what the tv_vip label
     * shows.
     */
    private fun vipstatus() {
        val map = HashMap<String, String>()

        map["c"] = "index"
        map["m"] = "vipstatus"

        map["uid"] = UserCache.id_cache
        map["token"] = UserCache.token_cache

        val params = GsonUtils.toJson(map)

        val call = BitpushApi.create().vipstatus(TripleDES.encrypt(params))
        call.enqueue(object : retrofit2.Callback<BitpushApi.BaseResponse<SubBean>> {

            override fun onFailure(call: retrofit2.Call<BitpushApi.BaseResponse<SubBean>>, t: Throwable) {
                t.printStackTrace()
            }

            override fun onResponse(
                    call: retrofit2.Call<BitpushApi.BaseResponse<SubBean>>,
                    response: Response<BitpushApi.BaseResponse<SubBean>>
            ) {
                    if (response.isSuccessful) {
                        // On every successful HTTP reply, offset goes back to 2f and the label is
                        // shown before data is checked; if data is null, the label keeps its old
                        // text.
                        offset =2f
                        tv_vip.visibility = View.VISIBLE
                        if(null==response.body()?.data){
                        }else{
                            // The subject "1" is compared with each branch value, so the first
                            // branch runs only when status equals "1": offset becomes 1f and the
                            // label shows exp_time formatted as yyyy-MM-dd. Status "2" changes the
                            // text; any other status hides the label.
                            when("1"){
                                response.body()?.data!!.status->{
                                    offset =1f
                                    tv_vip.setText(Utils.getDateString("yyyy-MM-dd",response.body()?.data!!.exp_time)+"到期")
                                }else->{
                                    if("2"==response.body()?.data!!.status){
                                        tv_vip.setText("订阅已失效")
                                    }else{
                                        tv_vip.visibility = View.GONE
                                    }
                                }
                            }
                    }
                }
            }
        })
    }
    /**
     * The same factory pattern as above, building ResetPwdViewModel from the repositoryResetPwd of
     * the shared ServiceLocator.
     */
    private fun getViewModelReset(): ResetPwdViewModel {
        return ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val repository = ServiceLocator.instance(this@TuiSongActivity).repositoryResetPwd
                @Suppress("UNCHECKED_CAST")
                return ResetPwdViewModel(repository) as T
            }
        }).get(ResetPwdViewModel::class.java)
    }

}
