/*
 * Feeds a RecyclerView from a paged list of Home items and, while the network state is anything
 * but LOADED, appends one extra status row at the end. View types are the layout ids themselves.
 * getItemCount and getItemViewType both depend on hasExtraRow, and setNetworkState is the one
 * place that changes that state. It also tells the RecyclerView exactly which position appeared,
 * vanished or changed.
 */
package com.brinotia.bitpush.Adapter

import android.arch.paging.PagedListAdapter
import android.support.v4.app.FragmentActivity
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.brinotia.bitpush.R
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.vo.Home

class MyListAdapter(private val retryCallback: () -> Unit, private val activity: FragmentActivity)
    : PagedListAdapter<Home, RecyclerView.ViewHolder>(POST_COMPARATOR) {
    private var networkState: NetworkState? = null
    /**
     * Read only when a bottom-item holder is created, so changing it affects rows created
     * afterwards, not existing ones.
     */
    var isRiLi: Boolean = false
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            R.layout.layout_home_bottom_item ->
                (holder as HomeBottomViewHolder).bind(getItem(position))
            R.layout.network_state_item ->
                (holder as NetworkStateItemViewHolder).bindTo(networkState)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // A non-empty payload list means only the score needs refreshing, so the full bind is
        // skipped.
        if (payloads.isNotEmpty()) {
            val item = getItem(position)
            (holder as HomeBottomViewHolder).updateScore(item)
        } else {
            onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.layout_home_bottom_item -> HomeBottomViewHolder.create(parent, isRiLi, this, activity)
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
            R.layout.layout_home_bottom_item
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
        // With 10 loaded items, going from LOADED to another state inserts position 10, and going
        // back removes position 10. Switching between two different non-LOADED states changes
        // position 10, the status row.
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

    companion object {
        /**
         * Tells the PagedListAdapter how to compute differences between PagedLists.
         */
        val POST_COMPARATOR = object : DiffUtil.ItemCallback<Home>() {
            // Rows are matched by id, and a matched row is rebound when == reports a difference
            // between the old and new Home.
            override fun areItemsTheSame(oldItem: Home, newItem: Home): Boolean = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Home, newItem: Home): Boolean = oldItem == newItem
            override fun getChangePayload(oldItem: Home, newItem: Home): Any? {
                return null
            }

        }

        private val PAYLOAD_SCORE = Any()
    }


}
