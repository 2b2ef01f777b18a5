package com.brinotia.bitpush.Adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brinotia.bitpush.R
import com.brinotia.bitpush.vo.CategoriesFollow

/**
 * The channel grid. A channel shows as selected when the user has toggled it (mDatas, keyed by
 * position) or, until then, when the server's follow map (keyed by category_id) says so.
 */
class PinDaoAdapter(layoutResId: Int, data: MutableList<CategoriesFollow>) :
    BaseQuickAdapter<CategoriesFollow, BaseViewHolder>(layoutResId, data) {
    var mDatas = HashMap<Int, CategoriesFollow>()
    private var hashMap = HashMap<String, CategoriesFollow>()

    fun setHashMap(hashMap: HashMap<String, CategoriesFollow>) {
        this.hashMap = hashMap
    }

    /**
     * Flips the channel shown at position and records it for the next follow request.
     */
    fun select(position: Int, item: CategoriesFollow) {
        item.isSelected = !isSelected(position, item)
        mDatas[position] = item
        notifyItemChanged(position)
    }

    private fun isSelected(position: Int, item: CategoriesFollow): Boolean {
        val toggled = mDatas[position]
        if (toggled != null && toggled.category_id == item.category_id)
            return toggled.isSelected
        return hashMap[item.category_id]?.isSelected ?: false
    }

    override fun convert(helper: BaseViewHolder, item: CategoriesFollow) {
        val tv_name = helper.getView<TextView>(R.id.tv_name)
        tv_name.text = item.category_name
        if (isSelected(mData.indexOf(item), item)) {
            tv_name.setBackgroundResource(R.drawable.radius_bt_red)
            tv_name.setTextColor(Color.parseColor("#ff544b"))
        } else {
            tv_name.setBackgroundResource(R.drawable.radius_bt_gray)
            tv_name.setTextColor(mContext.resources.getColor(R.color.textColorPrimary))
        }
    }
}
