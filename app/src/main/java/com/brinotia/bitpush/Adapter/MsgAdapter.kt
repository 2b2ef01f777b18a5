/*
 * Binds each MsgBean to a message row showing the title, an optional subtitle, the formatted time
 * and comma-separated tags. The row's styling depends on whether the message is marked as seen in
 * the SPUtils store named by UserCache.id_cache.
 */
package com.brinotia.bitpush.Adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView

import co.lujun.androidtagview.TagContainerLayout

import com.blankj.utilcode.util.SPUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brinotia.bitpush.R
import com.brinotia.bitpush.util.Utils
import com.brinotia.bitpush.vo.MsgBean
import com.brinotia.bitpush.vo.UserCache

class MsgAdapter(layoutResId: Int, data: List<MsgBean>) : BaseQuickAdapter<MsgBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: MsgBean) {
        val title: TextView? = helper?.getView<TextView>(R.id.title)
        val sub_title: TextView? = helper?.getView<TextView>(R.id.sub_title)
        val tag: TagContainerLayout? = helper?.getView<TagContainerLayout>(R.id.tag)
        val time: TextView? = helper?.getView<TextView>(R.id.time)
        title?.text = item.title
        // isBlank also hides the subtitle when content holds only whitespace.
        if (item.content.isBlank()) {
            sub_title?.visibility = View.GONE
        } else {
            sub_title?.visibility = View.VISIBLE
        }
        sub_title?.text = item.content
        // For example, "a,b" gives the tags a and b, while an empty string gives a single empty
        // tag.
        val list = item.tags.split(",")
        time?.text = Utils.getDateString1("yyyy-MM-dd HH:mm", item.create_time)
        // The item counts as read if either its id or its url is stored as true.
        if (SPUtils.getInstance(UserCache.id_cache).getBoolean(item.id) || SPUtils.getInstance(UserCache.id_cache).getBoolean(item.url)) {
            title?.setTextColor(Color.parseColor("#999999"))
            sub_title?.setTextColor(Color.parseColor("#999999"))
            time?.setTextColor(Color.parseColor("#999999"))
            tag?.setTagBackgroundResource(R.drawable.radius_bt_gray)
            tag?.setTagTextColor(Color.parseColor("#999999"))
        } else {
            // Both branches set every color and the tag background because rows are recycled, and
            // a skipped setter would carry over the previous message's style.
            title?.setTextColor(Color.parseColor("#000000"))
            sub_title?.setTextColor(Color.parseColor("#666666"))
            time?.setTextColor(Color.parseColor("#666666"))

            tag?.setTagBackgroundResource(R.drawable.radius_bt_red)
            tag?.setTagTextColor(Color.parseColor("#ff544b"))
        }
        tag?.setTags(list)
    }


}
