/*
 * Shows the user's followed coins as a price table and lets them move a coin to the front or
 * remove it through a popup. On each resume, and on each success from the follow model,
 * UserCache.coins_cache is checked: an empty string shows the empty view; otherwise getData
 * normalises the list, installs refresh listeners and triggers an automatic refresh that asks
 * MarketPriceViewModel for prices. The data observer registered in initAdapter turns each item
 * into a MarketPrice row with an arrow suffix and rebuilds the table. Tapping a content row stores
 * its coin id and row index in locals that the popup buttons share, and those buttons edit
 * coins_cache and the table list together.
 */
package com.brinotia.bitpush.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Bitmap
import android.content.Intent
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.bigkoo.convenientbanner.listener.OnPageChangeListener
import com.bin.david.form.core.SmartTable
import com.bin.david.form.data.CellInfo
import com.bin.david.form.data.column.Column
import com.bin.david.form.data.format.IFormat
import com.bin.david.form.data.format.bg.BaseCellBackgroundFormat
import com.bin.david.form.data.format.draw.MyFastTextDrawFormat
import com.bin.david.form.data.format.draw.MyTextBitmapDrawFormat
import com.bin.david.form.data.format.sequence.NumberSequenceFormat
import com.bin.david.form.data.table.TableData
import com.bin.david.form.listener.OnColumnItemClickListener
import com.bin.david.form.utils.DensityUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.example.zhouwei.library.CustomPopWindow
import com.brinotia.bitpush.R
import com.brinotia.bitpush.ServiceLocator
import com.brinotia.bitpush.ViewModel.FollowDataViewModel
import com.brinotia.bitpush.ViewModel.MarketPriceViewModel
import com.brinotia.bitpush.activity.BpLoginAccountActivity
import com.brinotia.bitpush.activity.CommonActivity
import com.brinotia.bitpush.activity.AddAndEditActivity
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.repository.Status
import com.brinotia.bitpush.util.Utils
import com.brinotia.bitpush.vo.MarketCoin
import com.brinotia.bitpush.vo.MarketPrice
import com.brinotia.bitpush.vo.UserCache
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import java.util.Collections

/**
 * Every view and model field is lateinit, so nothing here may be used before onCreateView has run;
 * the OnPageChangeListener methods are implemented with empty bodies.
 */
class MarketPriceZixuanFragment : BasicFragment(), OnPageChangeListener{
    private lateinit var model: MarketPriceViewModel
    private lateinit var modelFollow: FollowDataViewModel
    private lateinit var table: SmartTable<MarketPrice>
    private lateinit var view_top_left: View
    private lateinit var tv_empty: TextView
    private lateinit var swipe_refresh: SmartRefreshLayout
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_market_list_zixuan, container, false)
        view_top_left = view.findViewById(R.id.view_top_left)
        tv_empty = view.findViewById(R.id.tv_empty)
        // Logged-in users go to the add screen and everyone else goes to login; onResume reloads
        // the list when they come back.
        view.findViewById<MaterialButton>(R.id.zixuan_button).setOnClickListener {
            if(UserCache.isLogin_cache)
            activity!!.startActivity(Intent(activity,AddAndEditActivity::class.java))
            else//未登录
                activity!!.startActivity(Intent(activity,BpLoginAccountActivity::class.java))
        }
        // All views and both models must be assigned before initAdapter and initSwipeToRefresh
        // run, because both read these lateinit fields and reading an unset one throws.
        table = view.findViewById(R.id.table)
        swipe_refresh = view.findViewById(R.id.swipeRefresh)
        modelFollow = getFollowDataViewModel()
        model = getViewModel()
        initAdapter()
        initSwipeToRefresh()
        return view
    }

    private fun getFollowDataViewModel(): FollowDataViewModel {
        // The factory ignores modelClass and always builds FollowDataViewModel, hence the
        // unchecked cast; ViewModelProviders calls it only when no instance is already stored for
        // this fragment.
        return ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                val repo =
                    ServiceLocator.instance(this@MarketPriceZixuanFragment.activity!!.applicationContext)
                        .repositoryFollowData
                return FollowDataViewModel(repo) as T
            }

        }).get(FollowDataViewModel::class.java)
    }

    private fun getViewModel(): MarketPriceViewModel {
        // Same pattern as the follow model, built on the market price repository from the
        // application context.
        return ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                val repo =
                    ServiceLocator.instance(this@MarketPriceZixuanFragment.activity!!.applicationContext)
                        .repositoryMarketPrice
                return MarketPriceViewModel(repo) as T
            }

        }).get(MarketPriceViewModel::class.java)
    }

    /**
     * Builds the columns, formats and popup once, then registers the data observer; locals
     * declared here such as cells, map, mLongClickRow and coinId are captured by the lambdas and
     * serve as shared state after this method returns.
     */
    private fun initAdapter(){
        val cells = ArrayList<MarketPrice>()
        // Icon cache keyed by icon URL, filled asynchronously by Glide.
        val map: MutableMap<String?, Bitmap> = hashMapOf()
        val width = DensityUtils.dp2px(context,12f).toInt()
        val avatarColumn = Column<MarketCoin>("名称", "coin", object :
            MyTextBitmapDrawFormat<MarketCoin>(context,width,width){
            override fun getBitmap(
                t: MarketCoin?,
                value: String?,
                position: Int
            ): Bitmap? {
                // On a miss a load starts and null is returned, so the cell draws without an icon
                // until onResourceReady stores the bitmap and invalidate redraws the table, when
                // the lookup below finds it.
                if (map[t?.icon_url]==null){
                    Glide.with(activity!!).asBitmap().load(t?.icon_url).into(object : SimpleTarget<Bitmap?>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap?>?
                        ) {
                            map[t!!.icon_url]=resource
                            table.invalidate()
                        }

                    })
                }
                return map[t?.icon_url]
            }
        })
        // Cell text for the coin column: abbreviation BTC and name Bitcoin give BTC, a line break,
        // then Bitcoin-- followed by the icon URL.
        avatarColumn.format=object:IFormat<MarketCoin>{
            override fun format(t: MarketCoin?): String {
                return t?.abbreviation!!+"\n"+t?.en_name+"--"+t?.icon_url
            }

        }
        avatarColumn.onColumnItemClickListener=object:OnColumnItemClickListener<MarketCoin>{
            override fun onClick(
                column: Column<MarketCoin>?,
                value: String?,
                t: MarketCoin?,
                position: Int,
                isTitle: Boolean
            ) {
                // Title taps are ignored; a content tap opens the coin's currency_url in
                // CommonActivity.
                if (!isTitle){
                    startActivity(Intent(activity,CommonActivity::class.java)
                    .putExtra("url",t!!.currency_url))
                }
            }

        }
        // Keeps the coin column in place while the other columns scroll horizontally.
        avatarColumn.isFixed=true
        // The second argument names the MarketPrice property each column reads; the change column
        // keeps the library's default draw format.
        val priceColumn=Column<String>("价格($)","price",MyFastTextDrawFormat<String>())
        val change24hColumn=Column<String>("24小时涨跌(%)","change_24h_str")
        val volume24hColumn=Column<String>("24小时成交额($)","volume_24h",MyFastTextDrawFormat<String>())
        val marketCapColumn=Column<String>("流通市值($)","market_cap",MyFastTextDrawFormat<String>())
        val symbolColumn=Column<String>("流通数量","total_supply",MyFastTextDrawFormat<String>())
        // Index of the tapped row, or -1 when none; together with coinId it is shared by the row
        // click handler, the background format and the popup buttons.
        var mLongClickRow=-1
        var coinId=""
         val backgroundFormat2= object : BaseCellBackgroundFormat<CellInfo<Any>>(){


            override fun getBackGroundColor(cellInfo: CellInfo<Any>): Int {  //设置背景色
                val normalBgColor = ContextCompat.getColor(activity!!.applicationContext,R.color.white)
                // Only the tapped row is greyed; the row >= 0 check stops -1 from matching any
                // row.
                val poinrBgColor =     if(cellInfo.row >= 0 && cellInfo.row == mLongClickRow ){
                    ContextCompat.getColor(activity!!.applicationContext,R.color.c_afafaf)
                }else normalBgColor
                return poinrBgColor
            }

            override fun getTextColor(cellInfo: CellInfo<Any>): Int {  //设置字体颜色
                // Column 0 is the coin column in the TableData order below; other cells are
                // coloured by the arrow the observer appended, so 2.3↑ gets colorControlActivated
                // and -1.5↓ gets green.
                return if (cellInfo.col==0){
                    ContextCompat.getColor(activity!!.applicationContext,R.color.c_636363)
                }else{
                    if ((cellInfo.value as String).contains("↑")){
                        ContextCompat.getColor(activity!!.applicationContext,R.color.colorControlActivated)
                    }else{
                        ContextCompat.getColor(activity!!.applicationContext,R.color.green)
                    }
                }
            }
        }
        // Screen width decides on which side of the tap the popup opens.
        val width2 = resources.displayMetrics.widthPixels
        val height2 = resources.displayMetrics.heightPixels

        table.config.setVerticalPadding(30)
        table.config.isFixedYSequence = true  //Y轴是否跟随上下滑动
        table.config.isFixedXSequence = true  //X轴是否跟随左右滑动
        table.config.isShowColumnTitle = true  //设置是否显示列表头
        table.config.isShowTableTitle = false  //设置是否显示表的顶部标题
        table.config.isShowXSequence = false  //设置是否显示X序列
        table.config.isShowYSequence = true //设置是否显示Y序列


        table.matrixHelper.isCanZoom =true  //表格是否可以通过手势缩放
        // measure(0, 0) passes unspecified specs, so w and h are the menu's natural size, which is
        // later used to offset the popup from the tap point.
        val v=LayoutInflater.from(activity).inflate(R.layout.pop_menu,null)
        v.measure(0,0)
        val w=v.measuredWidth
        val h=v.measuredHeight

        val popWindow=CustomPopWindow.PopupWindowBuilder(activity)
            .setView(v)
            .setFocusable(true)
            .setOutsideTouchable(false)
            .create()
        // Moves the tapped coin to the front: coinId is placed before the cached list before
        // Utils.getCoinsStr rebuilds it, and the row is exchanged with row 0. Dismissing comes
        // last because the dismiss listener resets mLongClickRow to -1.
        v.findViewById<MaterialButton>(R.id.top_button).setOnClickListener {
            if(!TextUtils.isEmpty(coinId)){
                UserCache.coins_cache=Utils.getCoinsStr((coinId+","+UserCache.coins_cache).split(","))
                Collections.swap(table.tableData.t,mLongClickRow,0)
                popWindow.dissmiss()
            }
        }
        // Removes the tapped coin from the cache and the table. With no comma, the cache holds
        // only this coin, so the cache is cleared and the empty view replaces the table.
        v.findViewById<MaterialButton>(R.id.delete_button).setOnClickListener {
            if(!TextUtils.isEmpty(coinId)){
                if(UserCache.coins_cache!!.contains(",")){
                    UserCache.coins_cache = Utils.getCoinsStrRemove(UserCache.coins_cache!!.split(","),coinId)
                }else{
                    UserCache.coins_cache =""
                    swipe_refresh.isEnabled=false
                    table.visibility=View.GONE
                    tv_empty.visibility=View.VISIBLE
                }
                // Runs before dismiss so that mLongClickRow still holds the tapped row; the line
                // count is set to the shorter list before setData redraws.
                table.tableData.t.removeAt(mLongClickRow)
                table.tableData.tableInfo.setLineSize(table.tableData.t.size)
                table.setData(table.tableData.t)
                popWindow.dissmiss()
            }
        }
        // Every dismissal, whether from a button or otherwise, clears the highlight and redraws
        // the table.
        popWindow.popupWindow.setOnDismissListener(object:PopupWindow.OnDismissListener{
            override fun onDismiss() {
                mLongClickRow=-1
                table.notifyDataChanged()
            }

        })

        // Each emission refills cells from scratch; a null item_list is treated as an empty follow
        // list and clears coins_cache.
        model.data.observe(viewLifecycleOwner, Observer {
            Log.d("Activity", "list: ${it?.item_list?.size}")
            if(it?.item_list!=null){
             cells.clear()
            for (item in it!!.item_list!!){
                // A change of zero counts as up. The arrow is appended to every shown number so
                // getTextColor can colour each cell by direction; for example, change_24h -1.5
                // gives the change string -1.5↓.
                val suffix = if (item.change_24h >= 0) "↑" else "↓"
                cells.add(
                    MarketPrice(
                        item.coin_id,
                        item.market_cap+suffix,
                        item.volume_24h+suffix,
                        item.price+suffix,
                        item.change_24h,
                        item.change_24h.toString()+suffix,
                        item.coin,
                        item.total_supply+suffix
                    )
                )
            }
                table.config.setContentCellBackgroundFormat(backgroundFormat2)
                Log.e("zdy","cells.size=="+cells.size.toString())
            // A load-more result is appended to the current table; otherwise a new TableData is
            // built, which also installs the columns, sequence format and row listener again.
            if (it!!.isLoadMore){
                table.addData(cells,true)
            }else {
                val tableData = TableData("行情", cells,
                    avatarColumn,
                    priceColumn,
                    change24hColumn,
                    marketCapColumn,
                    volume24hColumn,
                    symbolColumn
                )
                // 第一行序号显示为#，其余行序号减一
                tableData.setYSequenceFormat(object:NumberSequenceFormat(){
                    // Position 1 shows #, position 3 is formatted as 2 by the base number format,
                    // and null gives an empty string.
                    override fun format(position: Int?): String {
                        return if (position!=null){
                            when(position){
                                1-> "#"
                                else->super.format(position-1)
                            }
                        }else{""}
                    }
                })
                tableData.onRowClickListener = object :TableData.OnRowClickListener<MarketPrice> {
                    override fun onClick(
                        column: Column<Any>,
                        value: MarketPrice,
                        col: Int,
                        row: Int,
                        isContent: Boolean
                    ) {
                        // Content taps open the action popup; non-content taps on the coin column
                        // open the coin page instead.
                        if(isContent){
                            coinId=value.coin.id
                            val point = table.provider.getPointSize(row, col)   //获取单元格的宽和高
                            val point2=table.provider.getPointLocation(row, col)  //获取点击单元格在表格的位置。
                            column.getComputeWidth()
                            // Set before notifyDataChanged so the background format greys this
                            // row, and kept for the popup buttons.
                            mLongClickRow = row
                            table.notifyDataChanged()

                            val clickX = table.provider.clickPoint.x.toInt()
                            val clickY = table.provider.clickPoint.y.toInt()
                            // Chooses the vertical offset: with cell location y 500, height 60 and
                            // tap y 480, (500 - 480) * 2 = 40 <= 60, so the popup goes to 500 +
                            // h/2; a larger gap puts it at 500 - h/2.
                            if ((point2[1] - clickY) * 2 <= point[1]){
                                // A tap on the left half of the screen opens the popup at the tap
                                // x; on the right half it is shifted left by its width w so that
                                // it ends at the tap.
                                if (clickX < width2 / 2){
                                    //弹出框显示在点击图标右边
                                    popWindow.showAtLocation(table,0,
                                        clickX, point2[1] + h / 2 )
                                }else{
                                    //弹出框显示在点击图标左边
                                    popWindow.showAtLocation(table,0,
                                        clickX-w, point2[1] + h / 2 )
                                }
                            }else {

                                if ((clickX < width2/2)){
                                //弹出框显示在点击图标右边
                                    popWindow.showAtLocation(table,0,
                                        clickX, point2[1] - h / 2 )
                                }else{
                                    //弹出框显示在点击图标左边
                                    popWindow.showAtLocation(table,0,
                                        clickX-w, point2[1] - h / 2 )
                                }

                            }
                        }else{
                            if (column ==avatarColumn){
                                startActivity(Intent(activity,CommonActivity::class.java)
                                    .putExtra("url",value.coin.currency_url))
                            }
                        }
                    }
                }

            // Assigning tableData is what puts the new columns, sequence format and row listener
            // into effect.
            table.tableData = tableData
            }
            } else {
                UserCache.coins_cache =""
                swipe_refresh.isEnabled=false
                table.visibility=View.GONE
                tv_empty.visibility=View.VISIBLE
            }
        })
    }

    /**
     * Reloads every time the fragment resumes, so coins added on the screens opened by the button
     * appear on return.
     */
    override fun onResume() {
        super.onResume()
        refresh()
    }
    /**
     * Both observers stop the refresh and load-more animations: the market price model on any
     * state other than LOADING, and the follow model on FAILED. A follow success checks
     * coins_cache again and either shows the empty view or reloads through getData.
     */
    private fun initSwipeToRefresh() {
        model.networkState.observe(viewLifecycleOwner, Observer {
            if (it != NetworkState.LOADING) {
                swipe_refresh.finishRefresh(true)
                swipe_refresh.finishLoadMore(true)
            }
        })
        modelFollow.networkState.observe(viewLifecycleOwner, Observer {
            if (it?.status==Status.SUCCESS){
            if (TextUtils.isEmpty(UserCache.coins_cache)) {
                swipe_refresh.isEnabled=false
                table.visibility=View.GONE
                tv_empty.visibility=View.VISIBLE
            } else {
                getData()
            }
            }else if(it?.status==Status.FAILED){
                swipe_refresh.finishRefresh(true)
                swipe_refresh.finishLoadMore(true)
            }
        })
    }

    /**
     * An empty cache disables pull-to-refresh and swaps the table for the empty view; otherwise
     * loading goes through getData.
     */
    private fun refresh() {
        if (!TextUtils.isEmpty(UserCache.coins_cache)) {
            getData()
        } else {
            swipe_refresh.isEnabled=false
            table.visibility=View.GONE
            tv_empty.visibility=View.VISIBLE
        }
    }

    /**
     * Shows the table and normalises coins_cache through Utils.getCoinsStr, which requires
     * coins_cache to be non-null here; the listeners are set again on every call and replace the
     * earlier ones.
     */
    private fun getData() {
        swipe_refresh.isEnabled=true
        table.visibility=View.VISIBLE
        tv_empty.visibility=View.GONE
        UserCache.coins_cache =Utils.getCoinsStr(UserCache.coins_cache!!.split(","))
        // Load more is switched off, so the load-more listener below does not fire until load more
        // is enabled again.
        swipe_refresh.setEnableLoadMore(false)
        swipe_refresh.setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // coins_cache is read when the refresh happens, so edits made through the popup
                // buttons are sent on the next pull; the cast fits the String? value into the
                // HashMap<String, String> that the model takes.
                model.marketPrice(hashMapOf("m" to "coins_price","coins" to UserCache.coins_cache) as HashMap<String, String>)
            }

        })
        swipe_refresh.setOnLoadMoreListener(object :OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                model.marketPrice(
                    (
                            hashMapOf(
                                "m" to "coins_price",
                                "cursor" to "",
                                "page_size" to "100",
                                "coins" to UserCache.coins_cache
                            )
                            )
                            as HashMap<String, String>
                )
            }

        })
        // Starts the refresh animation after 300 ms and fires onRefresh above, which is what
        // actually requests the prices.
        swipe_refresh.autoRefresh(300)
    }

    /**
     * Empty listener callbacks kept to satisfy the implemented interface.
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
    }

    override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
    }

    override fun onPageSelected(position: Int) {
    }


}
