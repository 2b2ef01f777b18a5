package com.brinotia.bitpush.Adapter

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.brinotia.bitpush.R
import com.brinotia.bitpush.vo.Home

/**
 * The flash-news list: NewsExpressViewHolder rows plus at most one trailing network-state row.
 * The search screen's adapter only swaps the row holder.
 */
open class MyNewsExpressListAdapter(retryCallback: () -> Unit, protected val activity: FragmentActivity)
    : NetworkStateListAdapter<Home>(R.layout.layout_news_express_item, retryCallback, MyListAdapter.POST_COMPARATOR) {

    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as NewsExpressViewHolder).bind(getItem(position), position)
    }

    override fun createItem(parent: ViewGroup): RecyclerView.ViewHolder =
        NewsExpressViewHolder.create(parent, this, activity)
}
