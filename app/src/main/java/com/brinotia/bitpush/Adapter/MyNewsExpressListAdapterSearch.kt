/*
 * Reuses the flash-news list's paging, diffing and trailing status row, and changes only how item
 * rows are built and bound.
 */
package com.brinotia.bitpush.Adapter

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

/**
 * The flash-news search results: MyNewsExpressListAdapter with NewsExpressViewHolderSearch rows.
 */
class MyNewsExpressListAdapterSearch(retryCallback: () -> Unit, activity: FragmentActivity)
    : MyNewsExpressListAdapter(retryCallback, activity) {

    /**
     * The cast holds because the base class routes only item rows here, and createItem below
     * builds every one of them.
     */
    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as NewsExpressViewHolderSearch).bind(getItem(position), position)
    }

    override fun createItem(parent: ViewGroup): RecyclerView.ViewHolder =
        NewsExpressViewHolderSearch.create(parent, this, activity)
}
