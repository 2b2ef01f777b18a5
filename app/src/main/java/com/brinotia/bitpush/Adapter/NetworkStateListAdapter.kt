/*
 * Adds an optional footer row after a paged list of items. The footer exists while the stored
 * state is neither null nor LOADED. getItemCount and getItemViewType both ask hasExtraRow, so the
 * footer is always the last position. Subclasses supply item rows through createItem and bindItem.
 * View types are layout ids, so itemLayout must differ from the footer's layout. setNetworkState
 * is the only place the state changes, and it sends the insert, remove or change notice the new
 * state needs.
 */
package com.brinotia.bitpush.Adapter

import android.arch.paging.PagedListAdapter
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.brinotia.bitpush.R
import com.brinotia.bitpush.repository.NetworkState

/**
 * MyListAdapter's pattern for the newer lists: rows of [itemLayout] plus at most one trailing
 * network-state row.
 */
abstract class NetworkStateListAdapter<T>(private val itemLayout: Int, private val retryCallback: () -> Unit,
                                          diffCallback: DiffUtil.ItemCallback<T>)
    : PagedListAdapter<T, RecyclerView.ViewHolder>(diffCallback) {
    private var networkState: NetworkState? = null

    protected abstract fun bindItem(holder: RecyclerView.ViewHolder, position: Int)

    protected abstract fun createItem(parent: ViewGroup): RecyclerView.ViewHolder

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == R.layout.network_state_item) {
            (holder as NetworkStateItemViewHolder).bindTo(networkState)
        } else {
            bindItem(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == R.layout.network_state_item) {
            NetworkStateItemViewHolder.create(parent, retryCallback)
        } else {
            createItem(parent)
        }
    }

    private fun hasExtraRow(): Boolean {
        return networkState != null && networkState != NetworkState.LOADED
    }

    override fun getItemViewType(position: Int): Int {
        // For example, 20 loaded items with a RUNNING state give an itemCount of 21, and position
        // 20 is the footer.
        return if (hasExtraRow() && position == itemCount - 1) {
            R.layout.network_state_item
        } else {
            itemLayout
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
                // super.getItemCount() counts only the items, which is exactly the footer's
                // position; with 20 items, the footer at 20 is the one removed.
                notifyItemRemoved(super.getItemCount())
            } else {
                notifyItemInserted(super.getItemCount())
            }
        } else if (hasExtraRow && previousState != newNetworkState) {
            // The footer stays but its state changed, for example from RUNNING to FAILED, so it is
            // rebound in place.
            notifyItemChanged(itemCount - 1)
        }
    }
}
