package com.brinotia.bitpush.Adapter

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import com.brinotia.bitpush.R
import com.brinotia.bitpush.interfaces.OnSelectIcon
import com.brinotia.bitpush.vo.MarketCoin

/**
 * The coin picker: coin rows with a check box plus at most one trailing network-state row. The
 * checked coins are kept by position and the live map goes to onSelectIcon on every toggle.
 */
class ZixuanListAdapter(retryCallback: () -> Unit, private val onSelectIcon: OnSelectIcon)
    : NetworkStateListAdapter<MarketCoin>(R.layout.layout_zixuan_item, retryCallback, COIN_COMPARATOR) {
    private val mDataCheckBox = HashMap<Int, MarketCoin>()

    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int) {
        holder as CoinViewHolder
        val item = getItem(position)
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
                onSelectIcon.onCheckChange(mDataCheckBox)
            }
        }
    }

    override fun createItem(parent: ViewGroup): RecyclerView.ViewHolder =
        CoinViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_zixuan_item, parent, false))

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
