package com.brinotia.bitpush.Adapter

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.brinotia.bitpush.R
import com.brinotia.bitpush.activity.CommonActivity
import com.brinotia.bitpush.vo.MarketCoin

/**
 * Coin search results plus at most one trailing network-state row. A row tap opens the coin's
 * page, as a name tap in the market table does.
 */
class ZixuanSearchListAdapter(retryCallback: () -> Unit)
    : NetworkStateListAdapter<MarketCoin>(R.layout.layout_zixuan_search_item, retryCallback, ZixuanListAdapter.COIN_COMPARATOR) {

    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CoinViewHolder).bind(getItem(position))
    }

    override fun createItem(parent: ViewGroup): RecyclerView.ViewHolder =
        CoinViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_zixuan_search_item, parent, false))

    class CoinViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.title)
        private val titleSub: TextView = view.findViewById(R.id.title_sub)
        private var coin: MarketCoin? = null

        init {
            // Reads coin at tap time, so the click follows rebinds.
            view.setOnClickListener {
                coin?.let {
                    view.context.startActivity(Intent(view.context, CommonActivity::class.java).putExtra("url", it.currency_url))
                }
            }
        }

        fun bind(item: MarketCoin?) {
            coin = item
            title.text = item?.abbreviation
            titleSub.text = item?.en_name
        }
    }
}
