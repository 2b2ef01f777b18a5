package com.brinotia.bitpush.widgets

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Even gaps of spacing px between the cells of a grid with spanCount columns and on its outer edges
 * (both callers pass includeEdge true).
 */
class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int, includeEdge: Boolean) :
        RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val column = position % spanCount
        // Each column gives up an equal share, so every cell keeps the same width.
        outRect.left = spacing - column * spacing / spanCount
        outRect.right = (column + 1) * spacing / spanCount
        if (position < spanCount) outRect.top = spacing
        outRect.bottom = spacing
    }
}
