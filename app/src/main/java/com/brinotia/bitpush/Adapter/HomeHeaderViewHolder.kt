/*
 * Drives a home-screen image carousel and the caption line beneath it from a list of Home items.
 * bind stores the list and hands it to the banner through initPage, which registers this object as
 * both the page-change and item-click listener. From then on onPageSelected and onItemClick index
 * into the same stored post list, so that list and the banner's pages must stay in step. Each page
 * is drawn by NetWorkImageHolderView, which loads the item's big_img.
 */
package com.brinotia.bitpush.Adapter

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.bigkoo.convenientbanner.listener.OnPageChangeListener
import com.brinotia.bitpush.R
import com.brinotia.bitpush.activity.CommonActivity
import com.brinotia.bitpush.util.MyGlideUtil
import com.brinotia.bitpush.vo.Home
import com.brinotia.bitpush.widgets.ConvenientBanner

import me.relex.photodraweeview.OnViewTapListener

class HomeHeaderViewHolder(view: View) : OnItemClickListener, OnPageChangeListener {
    /**
     * Shared by both listener callbacks and replaced on every bind, even when the new list is null
     * or empty.
     */
    var post: List<Home>? = null
    val convenientBanner: ConvenientBanner<Home> = view.findViewById(R.id.convenientBanner)
    private val bp_tv_text: TextView = view.findViewById(R.id.bp_tv_text)

    override fun onPageSelected(index: Int) {
        // Keeps the caption in step with the visible page; index must fall within post, and a null
        // post leaves the caption unchanged.
        bp_tv_text.text = post?.get(index)?.title
    }

    override fun onItemClick(position: Int) {
        post?.get(position)?.let {
            // Opens CommonActivity for the tapped page, passing its link, image, title and content
            // plus fromType 1.
            convenientBanner.context.startActivity(Intent(convenientBanner.context, CommonActivity::class.java).apply {
                putExtra("url", it.link)
                putExtra("fromType", 1)
                putExtra("imgUrl", it.img)
                putExtra("title", it.title)
                putExtra("content", it.content)
            })
        }
    }

    fun bind(post: List<Home>?) {
        this.post = post
        // A null or empty list returns before setPages, so the banner keeps whatever pages it
        // showed before.
        if (post == null || post.size == 0) return
        bp_tv_text.text = post[0]?.title
        initPage(post)
    }

    private fun initPage(post: List<Home>?) {
        if (post == null) return
        convenientBanner.setPages(object : CBViewHolderCreator {
            override fun createHolder(itemView: View?): Holder<*> {
                return NetWorkImageHolderView(itemView!!, OnViewTapListener { _, _, _ -> })
            }

            override fun getLayoutId(): Int {
                return R.layout.bp_news_header_layout
            }

        }, post).setPageIndicator(intArrayOf(R.drawable.bp_indicator_white, R.drawable.bp_indicator_gray))
                .setOnItemClickListener(this)
                .setOnPageChangeListener(this)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
    }

    inner class NetWorkImageHolderView(itemView: View, onViewTapListener: OnViewTapListener) : Holder<Home>(itemView) {
        private var ivPost: ImageView? = null
        override fun initView(itemView: View) {
            // ivPost is assigned only here and is dereferenced in updateUI, so initView has to run
            // first.
            ivPost = itemView.findViewById<ImageView>(R.id.ivPost)
        }

        override fun updateUI(data: Home) {
            MyGlideUtil.imageLoader.displayImage(ivPost!!.context, data.big_img, ivPost)
        }
    }

    companion object {
        fun create(parent: View): HomeHeaderViewHolder {
            return HomeHeaderViewHolder(parent)
        }
    }
}
