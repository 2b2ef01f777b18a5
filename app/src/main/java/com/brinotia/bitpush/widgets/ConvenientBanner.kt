/*
 * Hosts a horizontal RecyclerView with a PagerSnapHelper, so each item fills the banner and swipes
 * settle on one page. A LinearLayout of dot ImageViews sits over it at the bottom centre. setPages
 * stores the data, resets current to 0, installs the adapter and rebuilds the dots. The scroll
 * listener works out the centred page, updates current and the dots, and reports the page.
 * turningTask, posted on this view, moves one page per period while turning is set, reading the
 * same current.
 */
package com.brinotia.bitpush.widgets

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.bigkoo.convenientbanner.listener.OnPageChangeListener

/**
 * The app's banner: one page per item, built by the creator's holders, swiped or turned every
 * few seconds, with a row of indicator dots at the bottom.
 */
class ConvenientBanner<T> : FrameLayout {
    private val pager = RecyclerView(context)
    private val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    private val indicator = LinearLayout(context)
    /**
     * Read by the adapter, the dots and turningTask; replaced only by setPages.
     */
    private var datas: List<T> = emptyList()
    private var pageIndicatorId: IntArray? = null
    private var onItemClickListener: OnItemClickListener? = null
    private var onPageChangeListener: OnPageChangeListener? = null
    /**
     * Index of the selected page; only setPages and the scroll listener change it.
     */
    private var current = 0
    /**
     * Checked inside the task as well, so a run already queued does nothing after stopTurning.
     */
    private var turning = false
    private var autoTurningTime = 0L

    private val turningTask: Runnable = object : Runnable {
        override fun run() {
            // With one page or none the task is not posted again, so turning stays idle until
            // startTurning is called anew.
            if (turning && datas.size > 1) {
                // After the last page it jumps back to the first rather than scrolling through all.
                val next = (current + 1) % datas.size
                // With 3 pages and current 2, next is (2 + 1) % 3 = 0, so the pager jumps to 0;
                // from current 0 it smooth-scrolls to 1.
                if (next == 0) pager.scrollToPosition(0) else pager.smoothScrollToPosition(next)
                postDelayed(this, autoTurningTime)
            }
        }
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        pager.layoutManager = layoutManager
        // Snaps a released swipe to a single item, so the banner never rests between two pages.
        PagerSnapHelper().attachToRecyclerView(pager)
        pager.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                onPageChangeListener?.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                onPageChangeListener?.onScrolled(recyclerView, dx, dy)
                // The page counts as selected once it covers the middle of the banner.
                val page = layoutManager.findFirstVisibleItemPosition().let {
                    if (it == RecyclerView.NO_POSITION) return
                    val first = layoutManager.findViewByPosition(it) ?: return
                    // With a 1000 px banner, if the first visible item's right edge is at 400 px,
                    // it is under half of 500. The next item covers the middle, so it + 1 is
                    // taken.
                    if (first.right < recyclerView.width / 2) it + 1 else it
                }
                // The size check drops it + 1 when the first visible item is the last one.
                if (page != current && page < datas.size) {
                    current = page
                    updateIndicator()
                    onPageChangeListener?.onPageSelected(page)
                }
            }
        })
        // The pager is added before the dots, so the dots are drawn on top of the pages.
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        indicator.orientation = LinearLayout.HORIZONTAL
        addView(indicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply { bottomMargin = 10 })
    }

    fun setPages(holderCreator: CBViewHolderCreator, datas: List<T>): ConvenientBanner<T> {
        this.datas = datas
        // Reset before the dots are rebuilt, so the first dot shows as selected; listeners and the
        // turning state are kept.
        current = 0
        pager.adapter = PageAdapter(holderCreator)
        // Rebuilds the dots for the new item count with the ids given earlier; with none given it
        // only clears them.
        setPageIndicator(pageIndicatorId)
        return this
    }

    /**
     * [0] is the dot of the other pages, [1] the dot of the page shown.
     */
    fun setPageIndicator(pageIndicatorId: IntArray?): ConvenientBanner<T> {
        this.pageIndicatorId = pageIndicatorId
        // Dots are rebuilt, one per item in datas, so a call made before setPages yields no dots
        // until setPages calls this again.
        indicator.removeAllViews()
        if (pageIndicatorId != null) {
            for (i in datas.indices) {
                // 5 px of padding on each side leaves 10 px between neighbouring dots.
                indicator.addView(ImageView(context).apply { setPadding(5, 0, 5, 0) })
            }
            updateIndicator()
        }
        return this
    }

    private fun updateIndicator() {
        // Both ids[0] and ids[1] are read, so the array needs at least two entries.
        val ids = pageIndicatorId ?: return
        for (i in 0 until indicator.childCount) {
            (indicator.getChildAt(i) as ImageView).setImageResource(if (i == current) ids[1] else ids[0])
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener): ConvenientBanner<T> {
        this.onItemClickListener = onItemClickListener
        return this
    }

    fun setOnPageChangeListener(onPageChangeListener: OnPageChangeListener): ConvenientBanner<T> {
        this.onPageChangeListener = onPageChangeListener
        return this
    }

    /**
     * Turns to the next page every autoTurningTime ms, after the last back to the first.
     */
    fun startTurning(autoTurningTime: Long): ConvenientBanner<T> {
        // Dropping a pending run first means repeated calls never leave two timers running.
        removeCallbacks(turningTask)
        this.autoTurningTime = autoTurningTime
        turning = true
        // The first turn comes one full period after the call, not at once.
        postDelayed(turningTask, autoTurningTime)
        return this
    }

    fun stopTurning() {
        turning = false
        removeCallbacks(turningTask)
    }

    private inner class PageAdapter(private val creator: CBViewHolderCreator) : RecyclerView.Adapter<Holder<*>>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder<*> {
            val view = LayoutInflater.from(parent.context).inflate(creator.getLayoutId(), parent, false)
            // Every page is forced to fill the banner whatever its layout asks, so one snap moves
            // exactly one page.
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return creator.createHolder(view)
        }

        override fun onBindViewHolder(holder: Holder<*>, position: Int) {
            // The creator's holders come typed as Holder<*>; the cast assumes they take the
            // banner's item type T.
            @Suppress("UNCHECKED_CAST")
            (holder as Holder<T>).updateUI(datas[position])
            holder.itemView.setOnClickListener {
                // adapterPosition is read at click time, so it follows the item through later
                // changes, and can be RecyclerView.NO_POSITION during one.
                onItemClickListener?.onItemClick(holder.adapterPosition)
            }
        }

        override fun getItemCount(): Int = datas.size
    }
}
