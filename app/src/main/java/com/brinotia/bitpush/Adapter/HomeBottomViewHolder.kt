/*
 * Holds one Home row and fills its views in one of two modes chosen by riLi. In the normal mode it
 * shows the title, the source with a formatted time, and an image. In calendar mode it shows the
 * content text instead of the image, plus an add-to-calendar or already-added label read from the
 * calendarids preferences keyed by the item id. A click on the row opens CommonActivity with the
 * item's link, image, title and content, and bind and updateScore set the item that this click
 * uses.
 */
package com.brinotia.bitpush.Adapter

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.brinotia.bitpush.R
import com.brinotia.bitpush.activity.CommonActivity
import com.brinotia.bitpush.util.MyGlideUtil
import com.brinotia.bitpush.util.Utils
import com.brinotia.bitpush.vo.Home

class HomeBottomViewHolder(
    view: View,
    var riLi: Boolean,
    homeBottomAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
    var activity: FragmentActivity
) : RecyclerView.ViewHolder(view) {
    private val title: TextView = view.findViewById(R.id.title)
    private val sub_title: TextView = view.findViewById(R.id.sub_title)
    private val time: TextView = view.findViewById(R.id.time)
    private val comment_number: TextView = view.findViewById(R.id.comment_number)
    private val tag: TextView = view.findViewById(R.id.tag)
    private val iv: ImageView = view.findViewById(R.id.iv)
    private val tv_add_calendar: TextView = view.findViewById(R.id.tv_add_calendar)
    private val tv_had_calendar: TextView = view.findViewById(R.id.tv_had_calendar)
    /**
     * Passed on to Utils.openCalendar when the add label is tapped.
     */
    var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = homeBottomAdapter
    private var post: Home? = null


    fun bind(home: Home?) {
        post = home
        title.setText(home?.title ?: "")
        // The time is formatted as yyyy-MM-dd HH:mm from home.time. With a non-empty source it
        // gets a prefix of the source and three spaces, so source X gives "X   " followed by the
        // time.
        if (TextUtils.isEmpty(home?.source))
            time.text = home?.let { Utils.getDateString1("yyyy-MM-dd HH:mm", it.time) }
        else
            time.text = "" + home?.source + "   " + home?.let { Utils.getDateString1("yyyy-MM-dd HH:mm", it.time) }
        if (riLi) {
            // Calendar mode drops the source prefix set above.
            time.text = home?.let { Utils.getDateString1("yyyy-MM-dd HH:mm", it.time) }
              if (!SPUtils.getInstance("calendarids").getBoolean("" + home?.id)){
                  tv_add_calendar.visibility = View.VISIBLE
                  tv_had_calendar.visibility = View.GONE
            }
            else{
                tv_add_calendar.visibility = View.GONE
                tv_had_calendar.visibility = View.VISIBLE
            }
            // The listener is replaced on each bind, so it always uses the current item.
            tv_add_calendar.setOnClickListener {
                Utils.openCalendar(home,this.title.context,activity,adapter);
            }
            iv.visibility = View.GONE
            sub_title.visibility = View.VISIBLE
            sub_title.text = home?.content
        } else {
            iv.visibility = View.VISIBLE
            sub_title.visibility = View.GONE
        }
        // The image is loaded even in calendar mode, where its view is hidden.
        MyGlideUtil.imageLoader.displayImage(iv.context, home?.img, iv)
    }

    companion object {
        fun create(parent: ViewGroup, riLi: Boolean,homeBottomAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,activity: FragmentActivity): HomeBottomViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_home_bottom_item, parent, false)
            return HomeBottomViewHolder(view,riLi,homeBottomAdapter,activity)
        }
    }

    init {
        view.setOnClickListener {
            // Does nothing until bind has set a non-null item.
            post?.apply {
                view.context.startActivity(Intent(view.context, CommonActivity::class.java)
                    .putExtra("url", post?.link)
                    .putExtra("fromType", 1)
                    .putExtra("imgUrl", post?.img)
                    .putExtra("title", post?.title)
                    .putExtra("content", post?.content)
                )
            }
        }
    }

    fun updateScore(item: Home?) {
        post = item
        bind(post)
    }
}
