package com.brinotia.bitpush.Adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brinotia.bitpush.R

/**
 * The Me tab menu: each row shows its text and the icon at the same index of icons.
 */
class SetAdapter(layoutResId: Int, data: List<String>, private val icons: List<Int>) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv_title, item)
        helper.getView<ImageView>(R.id.iv_icon).setImageResource(icons[mData.indexOf(item)])
    }
}
