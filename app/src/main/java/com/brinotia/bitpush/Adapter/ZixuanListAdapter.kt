package com.brinotia.bitpush.Adapter

import android.arch.paging.PagedListAdapter
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import com.brinotia.bitpush.R
import com.brinotia.bitpush.interfaces.OnSelectIcon
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.vo.MarketCoin

/**
 * The coin picker: coin rows with a check box plus at most one trailing network-state row. The
 * checked coins are kept by position and the live map goes to onSelectIcon on every toggle.
 */
class ZixuanListAdapter(private val retryCallback: () -> Unit, private val onSelectIcon: OnSelectIcon)
    : PagedListAdapter<MarketCoin, RecyclerView.ViewHolder>(COIN_COMPARATOR) {
    private var networkState: NetworkState? = null
    private val mDataCheckBox = HashMap<Int, MarketCoin>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            R.layout.layout_zixuan_item -> bindCoin(holder as CoinViewHolder, getItem(position), position)
            R.layout.network_state_item -> (holder as NetworkStateItemViewHolder).bindTo(networkState)
        }
    }

    private fun bindCoin(holder: CoinViewHolder, item: MarketCoin?, position: Int) {
        holder.title.text = item?.abbreviation
        holder.titleSub.text = item?.en_name
        holder.checkBox.setOnCheckedChangeListener(null)
        // A position counts as checked only while it still holds the coin checked there, so a new
        // search result at that position shows unchecked.
        holder.checkBox.isChecked = item != null && mDataCheckBox[position]?.id == item.id
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (item != null) {
                if (isChecked)
                    mDataCheckBox[position] = item
                else
                    mDataCheckBox.remove(position)
                onSelectIcon.onChaonChange(mDataCheckBox)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.layout_zixuan_item -> CoinViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_zixuan_item, parent, false))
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
            R.layout.layout_zixuan_item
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
        val title: TextView = view.findViewById(R.id.title)
        val titleSub: TextView = view.findViewById(R.id.title_sub)
        val checkBox: CheckBox = view.findViewById(R.id.cb_check)
    }

    companion object {
        /**
         * Coins match by id; their contents by equals.
         */
        val COIN_COMPARATOR = object : DiffUtil.ItemCallback<MarketCoin>() {
            override fun areItemsTheSame(oldItem: MarketCoin, newItem: MarketCoin): Boolean = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: MarketCoin, newItem: MarketCoin): Boolean = oldItem == newItem
        }
    }
}
