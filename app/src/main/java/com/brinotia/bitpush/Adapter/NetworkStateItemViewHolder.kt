/*
 * Renders one NetworkState as the list's footer row. create inflates the row and ties its retry
 * button to the callback once. bindTo then runs on every bind and sets each view's visibility, the
 * message text and the row height from the state's status and message, so a recycled row keeps
 * nothing from its last state.
 */
package com.brinotia.bitpush.Adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.brinotia.bitpush.R
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.repository.Status

/**
 * The list's status row: a spinner while loading, the error with a retry button after a failure,
 * and no height at all otherwise.
 */
class NetworkStateItemViewHolder(view: View, private val retryCallback: () -> Unit) : RecyclerView.ViewHolder(view) {
    private val progressBar: ProgressBar = view.findViewById(R.id.progress_bar)
    private val retry: Button = view.findViewById(R.id.retry_button)
    private val errorMsg: TextView = view.findViewById(R.id.error_msg)

    init {
        // Set once here rather than in bindTo, because the callback stays the same for the
        // holder's whole life.
        retry.setOnClickListener { retryCallback() }
    }

    fun bindTo(networkState: NetworkState?) {
        val running = networkState?.status == Status.RUNNING
        val failed = networkState?.status == Status.FAILED
        progressBar.visibility = toVisibility(running)
        retry.visibility = toVisibility(failed)
        // The message appears only on a failure that carries text; FAILED with a null msg shows
        // just the retry button.
        errorMsg.visibility = toVisibility(failed && networkState?.msg != null)
        errorMsg.text = networkState?.msg
        // A null, LOADED or message-only SUCCESS state collapses the row, because HomeBottomAdapter
        // always shows it.
        itemView.visibility = toVisibility(running || failed)
        // layoutParams is non-null because create inflates with the parent, which supplies them.
        // The height is set here as well as the visibility, so a later bind to RUNNING or FAILED
        // restores WRAP_CONTENT.
        itemView.layoutParams = itemView.layoutParams.apply {
            height = if (running || failed) ViewGroup.LayoutParams.WRAP_CONTENT else 0
        }
    }

    companion object {
        fun create(parent: ViewGroup, retryCallback: () -> Unit): NetworkStateItemViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.network_state_item, parent, false)
            return NetworkStateItemViewHolder(view, retryCallback)
        }

        /**
         * GONE rather than INVISIBLE, so a hidden view takes no space.
         */
        private fun toVisibility(constraint: Boolean): Int = if (constraint) View.VISIBLE else View.GONE
    }
}
