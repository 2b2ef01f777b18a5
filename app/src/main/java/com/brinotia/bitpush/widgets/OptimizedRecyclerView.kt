package com.brinotia.bitpush.widgets

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/**
 * A RecyclerView that grows with its rows up to half the screen height and scrolls beyond that,
 * so a long list keeps a dialog's buttons on screen.
 */
class OptimizedRecyclerView : RecyclerView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val maxHeight = resources.displayMetrics.heightPixels / 2
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST))
    }
}
