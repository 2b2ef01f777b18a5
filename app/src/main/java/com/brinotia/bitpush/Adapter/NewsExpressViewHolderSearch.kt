/*
 * Binds one search-result news item to its row views and runs the share flow for that item. bind()
 * fills the views from a Home and keeps that item in post. Tapping the title views flips post.flag
 * and asks the adapter to rebind. Tapping share opens a bottom dialog of share targets; picking
 * one calls reqPermissions. That method copies the item's share fields, requests storage
 * permission, then sends the share through OnekeyShare, AndroidShare, an activity or the
 * clipboard. Sharing only works for holders built by the three-argument create.
 */
package com.brinotia.bitpush.Adapter

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.TextView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.tencent.qq.QQ

import com.brinotia.bitpush.R
import com.brinotia.bitpush.activity.ShareImageActivity
import com.brinotia.bitpush.util.AndroidShare
import com.brinotia.bitpush.util.IsInstallAPPUtls
import com.brinotia.bitpush.util.ToastUtil
import com.brinotia.bitpush.util.Utils
import com.brinotia.bitpush.vo.Home
import com.brinotia.bitpush.vo.ShareBean
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import me.shaohui.bottomdialog.BottomDialog

/**
 * Description 快讯项
 */

class NewsExpressViewHolderSearch(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * title and title1 both show the item's content; post.flag decides which one is visible, so
     * the pair acts as two views of the same text.
     */
    private var title: TextView? = null
    private var title1: TextView? = null
    private var title_my: TextView? = null
    private var time: TextView? = null
    private var link: TextView? = null
    private var share: TextView? = null
    private var pinglun_num: TextView? = null
    /**
     * The item from the last bind; the share click reads it when tapped, so a row that was never
     * bound does nothing on share.
     */
    private var post: Home? = null
    /**
     * Assigned by showShare(Home) before the dialog's grid can be tapped, which is the only path
     * into reqPermissions that dismisses it.
     */
    internal lateinit var bottomDialog: BottomDialog
    /**
     * These four fields are filled by reqPermissions and then read by showShare(platform) and the
     * AndroidShare calls.
     */
    private var titleShare: String? = null
    private var contentShare: String? = null
    private var imgUrlShare: String? = null
    private var urlShare: String? = null

    /** Set by the three-argument create for this holder only; the one-argument create leaves them null. */
    var fragmentActivity: FragmentActivity? = null
    /**
     * Used only to call notifyDataSetChanged after a tap changes post.flag, so the row is drawn
     * again through bind.
     */
    var myNewsExpressListAdapter: MyNewsExpressListAdapterSearch? = null
    private var rxPermissions: RxPermissions? = null
    private var androidShare: AndroidShare? = null

    init {
        title = view.findViewById(R.id.title)
        title_my = view.findViewById(R.id.title_my)
        title1 = view.findViewById(R.id.title_1)
        time = view.findViewById(R.id.time)
        link = view.findViewById(R.id.link)
        share = view.findViewById(R.id.share)
        pinglun_num = view.findViewById(R.id.pinglun_num)
        // The lambda reads post when the tap happens, not when it is registered, so a recycled
        // holder shares its current item.
        share!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                post?.let { showShare(it) }
            }
        })
    }

    fun bind(item: Home?, position: Int) {
        try {
            val post = item

            this.post = item
            // Visibility is reset first because holders are recycled and may still carry GONE from
            // an earlier item.
            title_my!!.visibility = View.VISIBLE
            title!!.visibility = View.VISIBLE
            title1!!.visibility = View.VISIBLE
            // The thrown exception is caught below, so a null item leaves the three text views
            // visible with their old text and the rest of the row unchanged.
            if (post == null) {
                throw NullPointerException()
            }
            if(post.flag){
                title!!.visibility = View.GONE
                title1!!.visibility = View.VISIBLE
            }else{
                title!!.visibility = View.VISIBLE
                title1!!.visibility = View.GONE
            }
            // These emptiness checks come after the flag branch, so they override it: with empty
            // content, both content views are hidden whatever flag says.
            if (TextUtils.isEmpty(post.title)) {
                title_my!!.visibility = View.GONE
            }
            if (TextUtils.isEmpty(post.content)) {
                title!!.visibility = View.GONE
                title1!!.visibility = View.GONE
            }
            title_my!!.text = post.title
            title!!.text = post.content
            title1!!.text = post.content
            title_my!!.setOnClickListener(object:View.OnClickListener{
                override fun onClick(v: View?) {
                    // The flag is written into the Home object itself, so the chosen state stays
                    // with the item when the row is recycled and rebound.
                    post.flag = !post.flag
                    myNewsExpressListAdapter?.notifyDataSetChanged()
                }
            })
            title!!.setOnClickListener(object:View.OnClickListener{
                override fun onClick(v: View?) {
                    // Tapping title sets flag to true, which on rebind hides title and shows
                    // title1; tapping title1 does the reverse.
                    post.flag = true
                    myNewsExpressListAdapter?.notifyDataSetChanged()
                }
            })
            title1!!.setOnClickListener(object:View.OnClickListener{
                override fun onClick(v: View?) {
                    post.flag = false
                    myNewsExpressListAdapter?.notifyDataSetChanged()
                }
            })
            val comment = "评论 " + post.comment_num
            pinglun_num!!.text = comment ?: "0"
            // The comment count text is set but INVISIBLE, which keeps its space in the layout.
            pinglun_num!!.visibility = View.INVISIBLE
            // create_time wins when it is nonzero; for example create_time 0 and time
            // 1500000000000 formats time instead.
            if (post.create_time != 0L)
                time!!.text = Utils.getDateString1("yyyy-MM-dd HH:mm", post.create_time)
            else
                time!!.text = Utils.getDateString1("yyyy-MM-dd HH:mm", post.time)

            link!!.visibility = View.INVISIBLE
        } catch (e: Exception) {

        }

    }

    fun updateScore(item: Home?, position: Int) {
        post = item
        // Updating the score just rebinds the whole row with the new item.
        bind(post, position)
    }

    // 弹出分享框
    internal fun showShare(myHome: Home) {
        // A new dialog is created on every call, and reqPermissions dismisses whichever instance
        // was created last.
        bottomDialog = BottomDialog.create(fragmentActivity?.supportFragmentManager)
        bottomDialog.setLayoutRes(R.layout.layout_bottom_dialog)
        // The list of share targets is built from the activity; each entry is a ShareBean whose
        // icon later selects the action.
        val shareList = IsInstallAPPUtls.getShareData2(fragmentActivity)
        bottomDialog.setViewListener(object : BottomDialog.ViewListener {
            override fun bindView(v: View) {
                val gridView = v.findViewById<GridView>(R.id.gv_view)
                gridView.setAdapter(ShareAdapter(shareList, fragmentActivity))
                gridView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                        // The tapped grid entry and the item captured when the dialog was opened
                        // are passed on, not the holder's current post.
                        reqPermissions(gridView.getItemAtPosition(position) as ShareBean, myHome)
                    }
                })
                v.findViewById<View>(R.id.cancel_button).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        bottomDialog.dismiss()
                    }
                })
            }
        })
        try {
            // commitAllowingStateLoss lets the dialog be added even after the activity saved its
            // state, and addToBackStack makes Back remove it; with a null activity nothing is
            // shown.
            fragmentActivity?.let { it.supportFragmentManager?.beginTransaction()?.add(bottomDialog,"BottomDialog")?.addToBackStack(null)?.commitAllowingStateLoss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun reqPermissions(shareBean: ShareBean, myHome: Home?) {
        // Image falls back to shareimg when img is null or empty; for example img "" and shareimg
        // "a.png" gives imgUrlShare "a.png".
        titleShare = myHome?.title
        contentShare = myHome?.content
        imgUrlShare = myHome?.img
        if (TextUtils.isEmpty(imgUrlShare))
            imgUrlShare = myHome?.shareimg
        urlShare = myHome?.link

        // This needs the holder to come from the three-argument create, because rxPermissions,
        // androidShare and fragmentActivity are set only there.
        rxPermissions!!.request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(Consumer<Boolean> { agree ->
                    if (agree) {

                        // The dialog is closed before the target action runs, so each chosen
                        // target starts with the sheet gone.
                        bottomDialog.dismiss()
                        // The target is chosen by the ShareBean's icon resource id; an icon not
                        // listed here falls to else and nothing happens.
                        when (shareBean.icon) {
                            // QQ goes through OnekeyShare, which reads the share fields assigned
                            // just above.
                            R.drawable.qq -> showShare(QQ.NAME)
                            R.drawable.pengyouquan -> androidShare?.shareWx(2, urlShare, imgUrlShare, titleShare, contentShare)

                            R.drawable.weixin -> androidShare?.shareWx(1, urlShare, imgUrlShare, titleShare, contentShare)

                            R.drawable.sina -> androidShare?.shareSina(urlShare, imgUrlShare, titleShare, contentShare)

                            // Mail and SMS put the link after the content with two spaces, e.g.
                            // content "abc" and link "u" give "abc  u".
                            R.drawable.email -> androidShare?.sendMail(titleShare, contentShare + "  " + urlShare, imgUrlShare)

                            R.drawable.sms_2 -> androidShare?.sendSms(contentShare + "  " + urlShare, imgUrlShare)

                            // The download target opens ShareImageActivity with the item's title,
                            // link, content, image and a formatted time as extras.
                            R.drawable.download -> {
                                val intent = Intent(fragmentActivity, ShareImageActivity::class.java)
                                intent.putExtra("title", myHome!!.title)
                                intent.putExtra("url", myHome.link)
                                intent.putExtra("content", myHome.content)
                                intent.putExtra("image", myHome.img)
                                // Here the check is on create_time being zero, picking time in
                                // that case, which matches the choice bind makes.
                                if (myHome.create_time == 0L)
                                    intent.putExtra("time", Utils.getDateString("yyyy-MM-dd HH:mm", myHome.time))
                                else
                                    intent.putExtra("time", Utils.getDateString("yyyy-MM-dd HH:mm", myHome.create_time))
                                fragmentActivity!!.startActivity(intent)
                            }

                            R.drawable.copy -> {
                                Utils.toCopy(fragmentActivity!!, urlShare)
                                ToastUtil.getIstance().showToastShort(fragmentActivity, "复制成功")
                            }
                            else -> {
                            }
                        }
                    } else {
                        // On denial, a dialog offers to open this app's system settings page so
                        // storage permission can be granted there.
                        AlertDialog.Builder(fragmentActivity!!, R.style.MyAlert)
                                .setMessage("需要在系统设置中打开存储权限")
                                .setPositiveButton("设置"
                                ) { dialog, _ ->
                                    dialog.dismiss()
                                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    // The package-scheme URI with the activity's own package name
                                    // points the settings screen at this app.
                                    intent.data = Uri.fromParts("package", fragmentActivity!!.packageName, null)
                                    fragmentActivity!!.startActivity(intent)
                                }
                                .setNegativeButton("取消"
                                ) { dialog, _ -> dialog.dismiss() }
                                .show()
                    }
                })
    }

    /**
     * The title, link, text and image come from the fields set by reqPermissions. Completion and
     * cancel are ignored, and errors are only printed.
     */
    fun showShare(platform: String) {
        // A fresh OnekeyShare is built per call, so no settings carry over between shares.
        val oks = OnekeyShare()
        oks.setPlatform(platform)
        oks.setCallback(object : PlatformActionListener {
            override fun onError(sharePlatform: Platform?, action: Int, throwable: Throwable?) {
                throwable?.printStackTrace()
            }
            override fun onComplete(sharePlatform: Platform?, action: Int, data: HashMap<String, Any>?) {}
            override fun onCancel(sharePlatform: Platform?, action: Int) {}
        })
        //关闭sso授权
        oks.disableSSOWhenAuthorize()
        oks.setTitle(titleShare)
        oks.setTitleUrl(urlShare)
        oks.setText(contentShare)
        oks.setImageUrl(imgUrlShare)
        oks.setUrl(urlShare)
        // Site name is fixed while site URL is the item link.
        oks.setSite("Bitpush")
        oks.setSiteUrl(urlShare)

        // Showing needs the holder's activity, so this depends on the three-argument create as
        // well.
        oks.show(fragmentActivity)
    }

    companion object {
        /**
         * Sets the adapter, activity and both share helpers on the new holder, which the flag
         * refresh and every share path rely on.
         */
        fun create(parent: ViewGroup,
                   adapter: MyNewsExpressListAdapterSearch, activity: FragmentActivity): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_news_express_item, parent, false)
            return NewsExpressViewHolderSearch(view).also {
                it.myNewsExpressListAdapter = adapter
                it.fragmentActivity = activity
                // RxPermissions is tied to the given activity, so permission requests run against
                // that activity.
                it.rxPermissions = RxPermissions(activity)
                it.androidShare = AndroidShare(activity)
            }
        }

        /**
         * This sets none of the holder's activity, adapter or share helpers, so sharing from a
         * holder made here fails.
         */
        fun create(parent: ViewGroup): NewsExpressViewHolderSearch {
            // The row layout is inflated without attaching to parent, which the RecyclerView adds
            // itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_news_express_item, parent, false)
            return NewsExpressViewHolderSearch(view)
        }
    }
}
