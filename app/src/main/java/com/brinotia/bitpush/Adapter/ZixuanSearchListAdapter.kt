package com.brinotia.bitpush.Adapter

import android.arch.paging.PagedListAdapter
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.brinotia.bitpush.R
import com.brinotia.bitpush.activity.CommonActivity
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.vo.MarketCoin

/**
 * Coin search results plus at most one trailing network-state row. A row tap opens the coin's
 * page, as a name tap in the market table does.
 */
class ZixuanSearchListAdapter(private val retryCallback: () -> Unit)
    : PagedListAdapter<MarketCoin, RecyclerView.ViewHolder>(ZixuanListAdapter.COIN_COMPARATOR) {
    private var networkState: NetworkState? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            R.layout.layout_zixuan_search_item -> (holder as CoinViewHolder).bind(getItem(position))
            R.layout.network_state_item -> (holder as NetworkStateItemViewHolder).bindTo(networkState)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.layout_zixuan_search_item -> CoinViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_zixuan_search_item, parent, false))
            R.layout.network_state_item -> NetworkStateItemViewHolder.create(parent, retryCallback)
            else -> throw IllegalArgumentException("unknown view type $viewType")
        }
    }

    private fun hasExtraRow(): Boolean {
        return networkState != null && networkState != NetworkState.LOADED
    }

    override fun getItemViewType(position: Int): Int {
        return if (hasExtraRow() && position == itemCount - 1) {
            R.layout.network_state_item
        } else {
            R.layout.layout_zixuan_search_item
        }
    }

    override fun getItemCount(): Int {
        return super.getItemCount() + if (hasExtraRow()) 1 else 0
    }

    fun setNetworkState(newNetworkState: NetworkState?) {
        val previousState = this.networkState
        val hadExtraRow = hasExtraRow()
        this.networkState = newNetworkState
        val hasExtraRow = hasExtraRow()
        if (hadExtraRow != hasExtraRow) {
            if (hadExtraRow) {
                notifyItemRemoved(super.getItemCount())
            } else {
                notifyItemInserted(super.getItemCount())
            }
        } else if (hasExtraRow && previousState != newNetworkState) {
            notifyItemChanged(itemCount - 1)
        }
    }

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
