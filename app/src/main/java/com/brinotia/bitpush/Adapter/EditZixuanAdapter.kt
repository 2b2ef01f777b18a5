/*
 * Shows editable watchlist rows of MarketPrice, each with a check box and a move-to-top control,
 * and keeps the checked coins in a map keyed by row position. Checking or unchecking a row updates
 * the map, reports the whole map to OnSelectIcon and refreshes the list. Moving a row to the top
 * swaps both the list entries and their map entries with row 0.
 */
package com.brinotia.bitpush.Adapter

import android.os.Handler
import android.widget.CheckBox
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brinotia.bitpush.R
import com.brinotia.bitpush.interfaces.OnSelectIcon
import com.brinotia.bitpush.vo.MarketCoin
import com.brinotia.bitpush.vo.MarketPrice
import java.util.Collections

class EditZixuanAdapter(
    layoutResId: Int,
    data: List<MarketPrice>,
    private val onSelectIcon: OnSelectIcon
) : BaseQuickAdapter<MarketPrice, BaseViewHolder>(layoutResId, data) {
    /**
     * Holds only checked rows: each key is a row's current list index and each value is that row's
     * coin, and unchecked rows have no key.
     */
    var mDataCheckBox = HashMap<Int, MarketCoin>()

    override fun convert(helper: BaseViewHolder, item: MarketPrice) {
        helper.setText(R.id.title, item.coin.abbreviation)
        helper.setText(R.id.title_sub, item.coin.en_name)
        val checkBox = helper.getView<CheckBox>(R.id.cb_check)
        val tv_top = helper.getView<TextView>(R.id.tv_top)
        // indexOf returns the first equal element, and both listeners capture this index as it
        // stands at bind time.
        val position = mData.indexOf(item)
        tv_top.setOnClickListener {
            // The map is keyed by list position, so the two entries are swapped with the rows;
            // an unchecked row has no entry and must stay without one.
            val top = mDataCheckBox.remove(0)
            mDataCheckBox.remove(position)?.let { mDataCheckBox[0] = it }
            top?.let { mDataCheckBox[position] = it }
           Collections.swap(mData,position,0)
            notifyDataSetChanged()
        }
        //重置CheckBox的状态
        checkBox.setOnCheckedChangeListener(null)
        //从我们存储的选中状态集合中，取出这个position对应的位置是否被选中，然后给CheckBox赋值
        val value = mDataCheckBox[position]?.icCheck ?: false
        checkBox.isChecked = value
        checkBox.setOnCheckedChangeListener({ _, isChecked ->
            if (isChecked)
                mDataCheckBox.put(position, item.coin)
            else
                mDataCheckBox.remove(position)
            // The listener receives the map before the coin's own icCheck flag is updated.
            onSelectIcon.onCheckChange(mDataCheckBox)
            item.coin.icCheck = isChecked
            Handler().post(object : Runnable {
                //这里通过handler.post()方法，让当前的View刷新任务放到消息队列的尾部，等待完成CheckBox的UI刷新后，在进行View的刷新，避免出现异常
                override fun run() {
                    notifyDataSetChanged()
                }
            })
        })
    }
}
