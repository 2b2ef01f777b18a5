/*
 * Shows a scrollable market price table for coins, filled from a view model that this fragment
 * asks for pages of 100 items. onCreateView finds the views and builds the view model, then
 * initAdapter sets up the columns and the data observer, and initSwipeToRefresh watches the
 * network state and sends the first request. Every request goes through model.marketPrice. Each
 * emitted list either replaces the table data or is appended to it. The loading view and the
 * refresh spinner together act as a guard against overlapping requests.
 */
package com.brinotia.bitpush.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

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
import com.brinotia.bitpush.R
import com.brinotia.bitpush.ServiceLocator
import com.brinotia.bitpush.ViewModel.MarketPriceViewModel
import com.brinotia.bitpush.activity.CommonActivity
import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.repository.Status
import com.brinotia.bitpush.vo.MarketCoin
import com.brinotia.bitpush.vo.MarketPrice

class MarketPriceFragment : BasicFragment(), OnPageChangeListener {
    /**
     * Assigned in onCreateView before initAdapter and initSwipeToRefresh, which both observe its
     * LiveData.
     */
    private lateinit var model: MarketPriceViewModel

    /**
     * Typed on MarketPrice rows; the coin column reads the nested coin field of each row.
     */
    internal lateinit var table: SmartTable<MarketPrice>

    private lateinit var swipe_refresh: SwipeRefreshLayout
    private lateinit var il_loading: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_market_list, container, false)

        table = view.findViewById(R.id.table);

        swipe_refresh = view.findViewById(R.id.swipeRefresh)
        il_loading = view.findViewById(R.id.il_loading)

        // The listener only runs after onCreateView returns, so model is assigned by then even
        // though the assignment comes later in this method. Load-more is skipped while a page or a
        // swipe refresh is already in progress.
        table.setOnLoadMoreListener {
            if (il_loading.visibility != View.VISIBLE && !swipe_refresh.isRefreshing) {
                il_loading.visibility = View.VISIBLE
                // Unlike the refresh and first-load requests, this one also passes an empty
                // cursor.
                model.marketPrice(hashMapOf("m" to "market_price", "cursor" to "", "page_size" to "100"));
            }
        }

        model = getViewModel()

        initAdapter()
        initSwipeToRefresh()

        return view
    }

    private fun getViewModel(): MarketPriceViewModel {
        // The provider keeps one view model per fragment, so the factory runs only when none
        // exists yet; later calls get the same instance and its repository.
        return ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            @SuppressWarnings("unchecked")
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return MarketPriceViewModel(ServiceLocator.instance(activity!!.applicationContext)
                        .repositoryMarketPrice
                ) as T
            }
        }).get(MarketPriceViewModel::class.java)
    }

    private fun initAdapter() {

        val list = ArrayList<MarketPrice>()

        //该列用来展现图标
        val bitmaps = HashMap<String?, Bitmap>()
        val imgSize = DensityUtils.dp2px(context, 12f)

        val coinName = Column<MarketCoin>("名称", "coin",
                object : MyTextBitmapDrawFormat<MarketCoin>(context, imgSize, imgSize) {

                    // Returns null until the icon has loaded. Glide fills the cache and
                    // invalidates the table, and the redraw then calls this again and finds the
                    // bitmap.
                    override fun getBitmap(t: MarketCoin?, value: String?, position: Int): Bitmap? {
                        if (bitmaps[t?.icon_url] == null) {
                            Glide.with(activity!!).asBitmap().load(t?.icon_url).into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    bitmaps.put(t!!.icon_url, resource)
                                    table.invalidate()
                                }
                            });
                        }
                        return bitmaps[t?.icon_url]
                    }
                }
        )
        coinName.setFormat(object : IFormat<MarketCoin> {
            override fun format(t: MarketCoin?): String {
                // Shows the abbreviation on the first line and "en_name--icon_url" on the second.
                return "${t?.abbreviation!!}\n${t?.en_name}--${t?.icon_url}"
            }
        })
        coinName.setOnColumnItemClickListener(object : OnColumnItemClickListener<MarketCoin> {
            override fun onClick(column: Column<MarketCoin>?, value: String?, coin: MarketCoin?, position: Int, flag: Boolean) {
                // Opens CommonActivity with the coin's currency_url only when flag is false.
                if (!flag)
                    startActivity(Intent(activity, CommonActivity::class.java).putExtra("url", coin!!.currency_url))
            }
        })

        coinName.setFixed(true)

        val price = Column<MarketPrice>("价格($)", "price", MyFastTextDrawFormat())

        val rate = Column<MarketPrice>("24小时涨跌(%)", "change_24h_str")
        val volume = Column<MarketPrice>("24小时成交额($)", "volume_24h", MyFastTextDrawFormat())
        val cap = Column<MarketPrice>("流通市值($)", "market_cap", MyFastTextDrawFormat())
        val supply = Column<MarketPrice>("流通数量", "total_supply", MyFastTextDrawFormat())
        // Every cell gets a white background. Column 0 gets grey text, and other columns are
        // coloured by the arrow the observer appends: "5.2↑" gives colorControlActivated, "-1.3↓"
        // gives green.
        val backgroundFormat2 = object : BaseCellBackgroundFormat<CellInfo<Any>>() {
            override fun getBackGroundColor(cellInfo: CellInfo<Any>): Int {
                return ContextCompat.getColor(activity!!.applicationContext, R.color.white)
            }


            override fun getTextColor(cellInfo: CellInfo<Any>): Int {
                return if (cellInfo.col == 0) {
                    ContextCompat.getColor(activity!!.applicationContext, R.color.c_636363)
                } else {
                    val value = cellInfo.value
                    if (value.contains("↑")) {
                        ContextCompat.getColor(activity!!.applicationContext, R.color.colorControlActivated)
                    } else {
                        ContextCompat.getColor(activity!!.applicationContext, R.color.green)
                    }
                }
            }
        }

        table.config.setVerticalPadding(30)
        // Keeps the row numbers and column header in view while the table is scrolled or zoomed,
        // with only the Y sequence shown.
        table.config.setFixedYSequence(true)
        table.config.setFixedXSequence(true)
        table.config.setShowColumnTitle(true)
        table.config.setShowTableTitle(false)
        table.config.setShowXSequence(false)
        table.config.setShowYSequence(true)
        table.matrixHelper.setCanZoom(true)

        model.data.observe(this, android.arch.lifecycle.Observer<BitpushApi.ItemList<MarketPrice>> {
            Log.d("Activity", "list: ${it?.item_list?.size}")
            if (it != null) {
                // The same list is reused for each emission, so on load-more it holds only the new
                // page, which addData appends; the table is given a copy, so clearing it here
                // leaves the rows shown.
                list.clear()
                for (item in it.item_list) {
                    // A change of exactly 0 counts as a rise. For example, change_24h = -2.5 with
                    // price 100 yields "100↓" in the price cell.
                    val suffix = if (item.change_24h >= 0) "↑" else "↓"
                    // Every displayed value gets the arrow suffix, so the text colour of all
                    // columns except the name column follows the 24h change direction.
                    list.add(MarketPrice(item.coin_id, "${item.market_cap}$suffix", "${item.volume_24h}$suffix", "${item.price}$suffix", item.change_24h, "${item.change_24h}$suffix", item.coin, "${item.coin.total_supply}$suffix"))
                }

                // Set again on each emission so the colour format is in place before the data is
                // added or replaced.
                table.config.setContentCellBackgroundFormat(backgroundFormat2)
                Log.e("zdy", "cells.size==" + list.size.toString())
                // A load-more page is appended to the existing rows; any other emission rebuilds
                // the table from scratch.
                if (it.isLoadMore) {
                    il_loading.visibility = View.GONE
                    table.addData(list, true)
                } else {
                    swipe_refresh.isRefreshing = false

                    // Column order here, not declaration order, decides the display: name, price,
                    // change, cap, volume, supply.
                    val tableData = TableData("行情", ArrayList(list),
                            coinName,
                            price,
                            rate,
                            cap,
                            volume,
                            supply)
                    tableData.ySequenceFormat = object : NumberSequenceFormat() {
                        override fun format(position: Int?): String {
                            // position 1 shows "#", the rows after it are numbered from 1
                            return if (position != null) {
                                // For example, position 3 is shown as "2". A null position gives
                                // an empty label.
                                if (position == 1) "#" else super.format(position - 1)
                            } else ""
                        }
                    }

                    table.setTableData(tableData)
                }

            }
        })
    }

    private fun initSwipeToRefresh() {
        model.networkState.observe(this, Observer {
            // Any finished state, success or failure, hides the loading view and ends the refresh
            // spinner; otherwise a failed load would leave the guard in the load-more listener
            // blocking every later load.
            if(it != null && it.status != Status.RUNNING) {
                il_loading.visibility = View.GONE
                swipe_refresh.isRefreshing = false
            }
        })
        // A swipe refresh requests the first page without a cursor, and the resulting emission
        // replaces the whole table.
        swipe_refresh.setOnRefreshListener {
            swipe_refresh.isRefreshing = true
            model.marketPrice(hashMapOf("m" to "market_price", "page_size" to "100"));
        }
        // The first load is requested only after the data and network-state observers are both
        // attached.
        model.marketPrice(hashMapOf("m" to "market_price", "page_size" to "100"));
    }

    /**
     * These OnPageChangeListener callbacks have empty bodies, so scroll and page events passed to
     * this fragment do nothing.
     */
    override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {

    }

    override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {

    }

    override fun onPageSelected(index: Int) {

    }

}
