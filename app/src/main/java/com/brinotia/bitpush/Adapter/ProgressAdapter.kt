package com.brinotia.bitpush.Adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brinotia.bitpush.R
import com.brinotia.bitpush.vo.MarketCoin
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar

/**
 * One alert range per coin, on the bar of ProgressNumberConfirmFragment: -50..50, the thumbs at
 * chg_down/chg_up (a zero shows as -10/10), the gap kept by offset. Every change is written back
 * into the coin, so getData() returns the chosen thresholds.
 */
class ProgressAdapter(layoutResId: Int, private val offset: Float, data: List<MarketCoin>) :
    BaseQuickAdapter<MarketCoin, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: MarketCoin) {
        helper.setText(R.id.tv_name, item.abbreviation)
        val chg_down = if (item.chg_down == 0f) -10f else item.chg_down
        val chg_up = if (item.chg_up == 0f) 10f else item.chg_up
        val rangeSeekBar = helper.getView<RangeSeekBar>(R.id.sb_range)
        // The listener is replaced first, so a recycled bar never writes into its previous coin.
        rangeSeekBar.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(view: RangeSeekBar, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
                item.chg_down = leftValue
                item.chg_up = rightValue
            }

            override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
                setMinValue(view, isLeft)
            }

            override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
                setMinValue(view, isLeft)
            }
        })
        rangeSeekBar.setTickMarkTextArray(arrayOf<CharSequence?>("-50", item.abbreviation, "50"))
        rangeSeekBar.leftSeekBar.setThumbDrawableId(R.drawable.thumb_green)
        rangeSeekBar.rightSeekBar.setThumbDrawableId(R.drawable.thumb_red)
        rangeSeekBar.leftSeekBar.setIndicatorTextDecimalFormat("0.0")
        rangeSeekBar.rightSeekBar.setIndicatorTextDecimalFormat("0.0")
        rangeSeekBar.leftSeekBar.setIndicatorTextStringFormat("%s%%")
        rangeSeekBar.rightSeekBar.setIndicatorTextStringFormat("%s%%")
        rangeSeekBar.setRange(-50f, 50f, offset + offset)
        // The left thumb sits on the negative side, so a positive down value is mirrored.
        rangeSeekBar.setProgress(if (chg_down > 0) -chg_down else chg_down, chg_up)
    }

    /**
     * As ProgressNumberConfirmFragment: the minimum interval is the other thumb's distance from
     * zero plus offset, and the left thumb is kept at or below -offset.
     */
    private fun setMinValue(view: RangeSeekBar, isLeft: Boolean) {
        val offsetLeft = Math.abs(view.leftSeekBar.progress)
        val offsetRight = view.rightSeekBar.progress
        if (isLeft) {
            if (view.leftSeekBar.progress > -offset) {
                view.setProgress(-offset, offsetRight)
            }
            view.setRange(-50f, 50f, offsetRight + offset)
        } else {
            view.setRange(-50f, 50f, offsetLeft + offset)
        }
    }
}
