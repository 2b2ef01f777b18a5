/*
 * Shows a paged list of push messages from the server and keeps a per-user record of which ones
 * were read. Pull-to-refresh and load-more both set isFirstPage and call loadPage, which builds a
 * parameter map, turns it into encrypted JSON and enqueues a Retrofit call. On success, the
 * response either replaces or extends the adapter's data and saves the next cursor. finishRefresh
 * closes the indicator that matches the same flag. Tapping an item opens CommonActivity with the
 * item's fields and marks it read.
 */
package com.brinotia.bitpush.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.brinotia.bitpush.Adapter.MsgAdapter
import com.brinotia.bitpush.R
import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.api.BitpushApi.BaseResponse
import com.brinotia.bitpush.api.BitpushApi.ItemList
import com.brinotia.bitpush.util.TripleDES
import com.brinotia.bitpush.util.Utils
import com.brinotia.bitpush.vo.MsgBean
import com.brinotia.bitpush.vo.UserCache
import com.brinotia.bitpush.widgets.CustomProgressDialog
import com.orhanobut.logger.Logger
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MsgActivity : BasicActivity() {
    /**
     * Decides whether a response replaces or appends data and which indicator finishRefresh
     * closes; the callbacks read it when the response arrives, not when the request was sent.
     */
    var isFirstPage: Boolean = true
    /**
     * Cursor from the last successful page, sent only on load-more; it stays empty until a page
     * arrives.
     */
    var cursor: String = ""
    /**
     * The latest request, kept so that starting a new one cancels the one still in flight.
     */
    lateinit var pushrecord: Call<BaseResponse<ItemList<MsgBean>>>
    private var customProgressDialog: CustomProgressDialog? = null
    lateinit var msgAdapter: MsgAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_msg_list)
        Utils.setUpToolbar(this, "消息中心")
        findViewById<TextView>(R.id.right).visibility = View.VISIBLE
        // Mark every loaded message as read
        findViewById<TextView>(R.id.right).setOnClickListener {
            // Only items already loaded into the adapter are marked; each write commits at once,
            // keyed by message id in a preferences file named by the user id.
            msgAdapter.data.forEach {
                SPUtils.getInstance(UserCache.id_cache).put(it.id, true, true)
            }
            msgAdapter.notifyDataSetChanged()

        }
        customProgressDialog = CustomProgressDialog(this)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            isFirstPage = true
            loadPage()
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            isFirstPage = false
            loadPage()
        }
        msgAdapter = MsgAdapter(R.layout.msg_item, arrayListOf())
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = msgAdapter
        // Opening a message passes its fields as extras and hides the logo only when hidden_logo
        // is "1".
        msgAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as MsgBean
            startActivity(
                Intent(
                    view.context,
                    CommonActivity::class.java
                )
                    .putExtra("url", bean.url)
                    .putExtra("fromType", 1)
                    .putExtra("imgUrl", "")
                    .putExtra("title", bean.title)
                    .putExtra("content", bean.content)
                    .putExtra("showLogo", "1" != bean.hidden_logo)
            )
            // The message is marked read after CommonActivity is started, then the list is
            // redrawn.
            SPUtils.getInstance(UserCache.id_cache).put(bean.id, true, true)
            msgAdapter.notifyDataSetChanged()

        }
        // Triggers the refresh listener, so the first page loads as soon as the screen opens.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    private fun loadPage() {
        val params = HashMap<String, String>()
        params["c"] = "index"
        params["m"] = "pushrecord"
        params["uid"] = UserCache.id_cache
        params["token"] = UserCache.token_cache
        // A refresh sends no cursor, so the server starts from the first page again.
        if (!isFirstPage) {
            params["cursor"] = cursor
        } else {
            if (params.containsKey("cursor")) {
                params.remove("cursor")
            }
        }
        // The parameter map goes out as a JSON string, TripleDES-encrypted, as the request
        // argument.
        val json = GsonUtils.toJson(params)
        Logger.d(json)
        // A cancelled call still reaches onFailure, where isCanceled tells it apart from a real
        // error.
        if (this::pushrecord.isInitialized) pushrecord.cancel()
        pushrecord =
            BitpushApi.create().pushrecord(TripleDES.encrypt(json))

        pushrecord.enqueue(object : Callback<BaseResponse<ItemList<MsgBean>>> {
            override fun onFailure(call: Call<BaseResponse<ItemList<MsgBean>>>, t: Throwable) {
                t.printStackTrace()
                // A call cancelled by a newer request leaves that request's indicator alone and
                // closes only a load-more footer, which the newer refresh does not end.
                if (call.isCanceled) findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false) else finishRefresh(false)
            }

            override fun onResponse(
                call: Call<BaseResponse<ItemList<MsgBean>>>,
                response: Response<BaseResponse<ItemList<MsgBean>>>
            ) {
                // Success needs both an HTTP 2xx status and code 1000 in the body; anything else
                // closes the indicator as failed.
                if (response.isSuccessful && response.body()?.code == 1000) {
                    finishRefresh(true)
                    // With no data or item_list, the indicator is already closed as successful and
                    // the list is left unchanged.
                    if (response.body()?.data != null && response.body()?.data?.item_list != null) {
                        cursor = response.body()?.data?.cursor.toString()
                        if (isFirstPage) {
                            msgAdapter.setNewData(response.body()?.data?.item_list)
                        } else {
                            msgAdapter.addData(response.body()?.data?.item_list!!)
                        }
                        response.body()?.data?.let {
                            // has_more false stops further load-more triggers until the next
                            // refresh resets paging.
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(!it.has_more)
                        }
                    }
                } else {
                    finishRefresh(false)
                }
            }
        })
    }

    /**
     * Uses the current isFirstPage to end the refresh header or the load-more footer.
     */
    private fun finishRefresh(success: Boolean) {
        if (isFirstPage) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(success)
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(success)
        }
    }
}
