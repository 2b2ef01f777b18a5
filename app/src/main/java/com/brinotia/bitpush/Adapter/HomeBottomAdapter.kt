/*
 * Pages Home items into a RecyclerView and appends one extra row at the end that shows the current
 * NetworkState with a retry action. The item count, view type and bind logic all treat the last
 * index as that status row, so paged items occupy indices 0 to itemCount-2. setNetworkState stores
 * the state and redraws only the status row. loadMore asks the current PagedList to load around
 * the last item.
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

class HomeBottomAdapter(
    private val retryCallback: () -> Unit,
    private val activity: FragmentActivity
) : PagedListAdapter<Home, RecyclerView.ViewHolder>(POST_COMPARATOR) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The view type alone picks the holder cast, so a status row is never passed to getItem.
        when (getItemViewType(position)) {
            R.layout.layout_home_bottom_item -> (holder as HomeBottomViewHolder).bind(
                getItem(
                    position
                )
            )
            R.layout.network_state_item -> (holder as NetworkStateItemViewHolder).bindTo(
                networkState
            )
        }
    }

    override fun getItem(position: Int): Home? {
        return super.getCurrentList()?.get(position)
    }

    fun loadMore() {
        // itemCount includes the status row, so this index is the last loaded item (the paging
        // library rejects an index past the end).
        currentList?.loadAround(itemCount-2)//触发pagedlist加载更多
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // A non-empty payload only rebinds the item through updateScore, and an empty one runs the
        // full bind. POST_COMPARATOR returns no change payload, so diff updates take the full
        // path.
        if (payloads.isNotEmpty()) {
            val item = getItem(position)
            (holder as HomeBottomViewHolder).updateScore(item)
        } else {
            onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Item rows are created with the calendar mode off.
            R.layout.layout_home_bottom_item -> HomeBottomViewHolder.create(
                parent,
                false,
                this,
                activity
            )
            R.layout.network_state_item -> NetworkStateItemViewHolder.create(parent, retryCallback)
            else -> throw IllegalArgumentException("unknown view type $viewType")
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With a null or empty list the count is 1, and position 0 is the status row.
        return if (position == itemCount - 1) {
            R.layout.network_state_item
        } else
            R.layout.layout_home_bottom_item
    }

    override fun getItemCount(): Int {
        return super.getItemCount() + 1
    }

    //更新网络状态
    private var networkState: NetworkState? = null

    fun setNetworkState(newNetworkState: NetworkState?) {
        val previousState = this.networkState
        this.networkState = newNetworkState
        // States are compared with equals, so setting an equal state again causes no redraw.
        if (previousState != newNetworkState) {//只刷新最后一项
            notifyItemChanged(itemCount - 1)
        }
    }

    companion object {
        private val PAYLOAD_SCORE = Any()
        val POST_COMPARATOR = object : DiffUtil.ItemCallback<Home>() {
            // Rows are matched by id and counted as changed when the whole Home differs by equals.
            override fun areItemsTheSame(
                oldItem: Home,
                newItem: Home
            ): Boolean = oldItem.id == newItem.id

            override fun areContentsTheSame(
                oldItem: Home,
                newItem: Home
            ): Boolean = oldItem == newItem

            override fun getChangePayload(oldItem: Home, newItem: Home): Any? {
                return null
            }
        }
    }


}
