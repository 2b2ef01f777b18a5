package com.brinotia.bitpush.widgets

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/** The list of fragment_dialog_progress1: a plain RecyclerView. */
class OptimizedRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs)
