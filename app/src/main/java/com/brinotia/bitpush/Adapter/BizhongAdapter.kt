/*
 * Binds each MarketCoin to a row that shows its down and up change percentages as coloured HTML
 * and its abbreviation. Taps on the icon go to a CallBack supplied from outside. Zero change
 * values are replaced with defaults on the item itself before display.
 */
package com.brinotia.bitpush.Adapter

import android.text.Html
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brinotia.bitpush.CallBack
import com.brinotia.bitpush.R
import com.brinotia.bitpush.vo.MarketCoin

class BizhongAdapter(layoutResId: Int, data: MutableList<MarketCoin>) :
    BaseQuickAdapter<MarketCoin, BaseViewHolder>(layoutResId, data) {
    /**
     * setCallBack must be called before any icon click, or reading this lateinit throws.
     */
    private lateinit var callBack: CallBack

    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    override fun convert(helper: BaseViewHolder?, item: MarketCoin) {
        val tv_1 = helper?.getView<TextView>(R.id.tv_1)
        val tv_2 = helper?.getView<TextView>(R.id.tv_2)
        val iv_icon = helper?.getView<ImageView>(R.id.iv_icon)
        val ll_item = helper?.getView<LinearLayout>(R.id.ll_item)
        // A zero value counts as unset: down becomes -10 and up becomes 10, and both are written
        // back into the item so later binds see the same numbers.
        if (item.chg_down == 0f )
            item.chg_down = -10f
        if (item.chg_up == 0f )
            item.chg_up = 10f
        // A positive down value is negated, so the shown down figure always carries a minus sign;
        // for example, chg_down 2.5 is shown as ↓-2.5%.
        if (item.chg_down > 0)
            tv_1?.text = Html.fromHtml("<font color='#32CD32'>↓${-item.chg_down}%</font><font color='#333333'> </font><font color='#ff544b'>↑${item.chg_up}%</font>")
        else
            tv_1?.text = Html.fromHtml("<font color='#32CD32'>↓${item.chg_down}%</font><font color='#333333'> </font><font color='#ff544b'>↑${item.chg_up}%</font>")
        tv_2?.text = item.abbreviation
        // The position is read from adapterPosition at tap time, not at bind time, so the reported
        // index follows rows that have moved since binding.
        iv_icon?.setOnClickListener {
            callBack.callBack(item, helper?.adapterPosition)
        }
        ll_item?.setBackgroundResource(R.drawable.radius_bt_gray)
        tv_2?.setTextColor(mContext.resources.getColor(R.color.textColorPrimary))
    }
}
