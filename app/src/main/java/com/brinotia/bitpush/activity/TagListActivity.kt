/*
 * Loads every tag from the server, shows them in an indexed list with pinned headers, a wave side
 * bar and a search box, and lets the user subscribe to the tags they pick. Pull-to-refresh,
 * started automatically in onCreate, runs loadPage. loadPage fills mContactModels and its display
 * copy mShowModels. The search watcher rebuilds mShowModels from mContactModels. The adapter
 * reports the current selection through a callback into maps, which sets the button label and
 * decides what addTags sends. Both requests send a TripleDES-encrypted JSON map with the cached
 * uid and token.
 */
package com.brinotia.bitpush.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.brinotia.bitpush.CallBack
import com.brinotia.bitpush.R
import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.tags.ContactModel
import com.brinotia.bitpush.tags.ContactsAdapter
import com.brinotia.bitpush.tags.PinnedHeaderDecoration
import com.brinotia.bitpush.tags.WaveSideBarView
import com.brinotia.bitpush.util.ToastUtil
import com.brinotia.bitpush.util.TripleDES
import com.brinotia.bitpush.util.Utils
import com.brinotia.bitpush.vo.UserCache
import com.brinotia.bitpush.widgets.CustomProgressDialog
import com.nanchen.wavesidebar.Trans2PinYinUtil

import kotlinx.android.synthetic.main.activity_tag_list.*

import retrofit2.Call
import retrofit2.Response

class TagListActivity : BasicActivity() {
    /**
     * Filled from the "tagList" intent extra and passed with the server's tags into
     * ContactModel.getTags when the list is built.
     */
    var tagList: List<String> = ArrayList()
    var isShowing = false
    /**
     * Replaced whole each time the adapter's callback fires; its values are the selected models
     * whose names addTags sends.
     */
    var maps = HashMap<Int, ContactModel>()
    private var mAdapter: ContactsAdapter? = null
    /**
     * Full result of the last successful load; searches always filter from this list, never from
     * mShowModels.
     */
    private var mContactModels: ArrayList<ContactModel> = ArrayList()
    /**
     * The filtered list handed to the adapter; it is cleared and refilled in place by both the
     * search watcher and loadPage.
     */
    private var mShowModels: ArrayList<ContactModel> = ArrayList()
    private lateinit var customProgressDialog: CustomProgressDialog
    /**
     * Kept so a new refresh can cancel the previous tag request.
     */
    lateinit var alltags: Call<BitpushApi.BaseResponse<Array<String>>>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tag_list)
        Utils.setUpToolbar(
            this,
            "添加订阅"
        )
        tagList =
            intent.getSerializableExtra("tagList") as List<String>
        customProgressDialog = CustomProgressDialog(this)
        initData()
        mAdapter = ContactsAdapter(mShowModels)
        mAdapter!!.setCallBack(object : CallBack {
            override fun callBack(vararg os: Any?) {
                // The first callback argument is taken as the selection map. With three tags
                // chosen the button reads "订阅已选择的3个标签".
                maps = os[0] as HashMap<Int, ContactModel>
                if (maps.size > 0) {
                    zixuan_button.text = "订阅已选择的" + maps.size + "个标签"
                } else {
                    zixuan_button.text = "请选择要订阅的标签"
                }
            }
        })
        main_recycler.layoutManager = LinearLayoutManager(this)
        val decoration =
            PinnedHeaderDecoration()
        // Headers of view type 1 are registered, and the creator returns true for each of them.
        decoration.registerTypePinnedHeader(1, object :
            PinnedHeaderDecoration.PinnedHeaderCreator {
            override fun create(parent: RecyclerView, adapterPosition: Int): Boolean {
                return true
            }
        })
        main_recycler.addItemDecoration(decoration)
        main_recycler.adapter = mAdapter
        main_side_bar.setOnSelectIndexItemListener(object : WaveSideBarView.OnSelectIndexItemListener {
            override fun onSelectIndexItem(index: String) {
                // Positions come from mShowModels, the list the adapter shows, and the loop returns
                // at the first model with the chosen index.
                for (i in mShowModels.indices) {
                    val model = mShowModels[i]
                    if (model.index == index) {
                        (main_recycler.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                            i,
                            0
                        )
                        return
                    }
                }
            }
        })
        main_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                mShowModels.clear()
                for (model in mContactModels) {
                    // A model matches if the typed text appears in its pinyin, ignoring case, or
                    // in its raw name. Empty text matches every model, which restores the full
                    // list.
                    val trans2PinYin =
                        Trans2PinYinUtil.trans2PinYin(model.name)
                    if (trans2PinYin.toLowerCase().contains(s.toString().toLowerCase())
                        || model.name.contains(s.toString())
                    ) {
                        mShowModels.add(model)
                    }
                }
                mAdapter!!.notifyDataSetChanged()
            }
        })
        //当MaterialDialog消失的时候设置这里的标志为false
        zixuan_button.setOnClickListener { _ ->
            if (maps.size > 0) {
                // The dialog appears only when at least one tag is selected. Any exception from
                // addTags on confirm is printed and dropped.
                MaterialDialog.Builder(this)
                    .title("提示")
                    .content("是否确认订阅？")
                    .positiveColor(Color.parseColor("#29a1f7"))
                    .positiveText(R.string.agree)
                    .negativeColor(Color.parseColor("#666666"))
                    .negativeText(R.string.disagree)
                    .dismissListener { _ -> isShowing = false }
                    .onPositive { _, _ ->
                        try {
                            addTags()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }.show()
            }
        }

        // Load-more is turned off because the tag list comes in one response. autoRefresh fires
        // the listener, so loadPage runs once at startup.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout!!.setOnRefreshListener { loadPage() }
        refreshLayout!!.autoRefresh()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result for request code 1 closes this screen, whatever its resultCode.
        if (requestCode == 1) {
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

     /**
      * Joins the selected names with commas in HashMap iteration order and drops the trailing
      * comma, so "A" and "B" become "A,B," and then "A,B". The caller must have at least one
      * selection; an empty map would make the substring end index -1. The screen closes only on
      * HTTP success with code 1000.
      */
     internal fun addTags() {
        customProgressDialog.show()
        val param = HashMap<String, String>()
        param["c"] = "index"
        param["m"] = "setusertags"
        var tagNames = ""
        for ((_, value) in maps) {
            tagNames += value.name + ","
        }
        //去掉末尾的逗号
        tagNames = tagNames.substring(0, tagNames.length - 1)
        param["tags"] = tagNames
        param["uid"] = UserCache.id_cache
        param["token"] = UserCache.token_cache
        val json = GsonUtils.toJson(param)
        // Only the encrypted form of the JSON map is sent; the plain parameters never leave this
        // method.
        BitpushApi.create().setusertags(TripleDES.encrypt(json)).enqueue(object :
            retrofit2.Callback<BitpushApi.BaseResponse<Any>> {
            override fun onResponse(call:
                                   Call<BitpushApi.BaseResponse<Any>>, response: Response<BitpushApi.BaseResponse<Any>>) {
                customProgressDialog.dismiss()
                // Only an HTTP success carrying code 1000 counts; otherwise the screen stays open.
                if (response.isSuccessful && response.body()?.code == 1000) {
                    ToastUtil.getIstance().showToastShort(this@TagListActivity, "订阅成功")
                    finish()
                } else {
                    // Falls back to the generic network message when the body or its message is
                    // null.
                    ToastUtil.getIstance().showToastShort(this@TagListActivity, response.body()?.message ?: "网络环境较差，请稍后重试")
                }
            }

            override fun onFailure(call: Call<BitpushApi.BaseResponse<Any>>, t: Throwable) {
                t.printStackTrace()
                customProgressDialog.dismiss()
                ToastUtil.getIstance().showToastShort(this@TagListActivity, "网络环境较差，请稍后重试")
            }
        })
    }
    private fun loadPage() {
        val param = HashMap<String, String>()
        param["c"] = "index"
        param["m"] = "alltags"
        param["uid"] = UserCache.id_cache
        param["token"] = UserCache.token_cache
        val json = GsonUtils.toJson(param)
        // The isInitialized check stops the first load from reading an unset lateinit field.
        if (::alltags.isInitialized) {
            alltags.cancel()
        }

        alltags = BitpushApi.create().alltags(TripleDES.encrypt(json))
        alltags.enqueue(object : retrofit2.Callback<BitpushApi.BaseResponse<Array<String>>> {
            override fun onResponse(call:
                                   Call<BitpushApi.BaseResponse<Array<String>>>, response: Response<BitpushApi.BaseResponse<Array<String>>>) {
                if (response.isSuccessful &&
                    response.body()?.code == 1000
                ) {
                    // The spinner is stopped before the lists are rebuilt. If data is null, both
                    // lists keep their old contents.
                    refreshLayout!!.finishRefresh(true)
                    response.body()?.data?.let {
                        mContactModels.clear()
                        mShowModels.clear()
                        val models = ContactModel.getTags(it,tagList)
                        mContactModels.addAll(models)
                        // Showing the full list ignores any text still in the search box until it
                        // is edited again.
                        mShowModels.addAll(mContactModels)
                        mAdapter?.setContacts(mShowModels)
                    }
                } else {
                    refreshLayout!!.finishRefresh(false)
                }
            }

            override fun onFailure(call: Call<BitpushApi.BaseResponse<Array<String>>>, t: Throwable) {
                refreshLayout!!.finishRefresh(false)
                t.printStackTrace()
            }
        })
    }
    private fun initData() {
    }

    /**
     * Lifting or cancelling a touch anywhere hides the soft keyboard, and the event is still
     * dispatched normally.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_UP || ev?.action == MotionEvent.ACTION_CANCEL) {
            KeyboardUtils.hideSoftInput(this)
        }
        return super.dispatchTouchEvent(ev)
    }
}
