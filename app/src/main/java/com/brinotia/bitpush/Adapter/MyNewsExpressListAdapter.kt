package com.brinotia.bitpush.Adapter

import android.arch.paging.PagedListAdapter
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.brinotia.bitpush.R
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.vo.Home

/**
 * The flash-news list: NewsExpressViewHolder rows plus at most one trailing network-state row.
 * The search screen's adapter only swaps the row holder.
 */
open class MyNewsExpressListAdapter(private val retryCallback: () -> Unit, protected val activity: FragmentActivity)
    : PagedListAdapter<Home, RecyclerView.ViewHolder>(MyListAdapter.POST_COMPARATOR) {
    private var networkState: NetworkState? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            R.layout.layout_news_express_item -> bindItem(holder, position)
            R.layout.network_state_item -> (holder as NetworkStateItemViewHolder).bindTo(networkState)
        }
    }

    protected open fun bindItem(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as NewsExpressViewHolder).bind(getItem(position), position)
    }

    protected open fun createItem(parent: ViewGroup): RecyclerView.ViewHolder =
        NewsExpressViewHolder.create(parent, this, activity)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.layout_news_express_item -> createItem(parent)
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
            R.layout.layout_news_express_item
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
}
