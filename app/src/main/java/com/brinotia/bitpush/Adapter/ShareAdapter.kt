package com.brinotia.bitpush.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.brinotia.bitpush.R
import com.brinotia.bitpush.vo.ShareBean

/**
 * The share sheet's grid: one cell per channel, its icon above its label.
 */
class ShareAdapter(private val list: List<ShareBean>, private val ctx: Context?) : BaseAdapter() {

    override fun getCount(): Int = list.size

    /**
     * Callers cast the grid's item back to ShareBean to pick the channel by its icon.
     */
    override fun getItem(position: Int): ShareBean = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(ctx ?: parent.context).inflate(R.layout.layout_share_item, parent, false)
        val item = list[position]
        view.findViewById<ImageView>(R.id.iv_icon).setImageResource(item.icon)
        view.findViewById<TextView>(R.id.tv_name).text = item.name
        return view
    }
}
