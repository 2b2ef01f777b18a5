/*
 * Binds one news item (a Home) into a list row and runs the sharing of that item. bind picks which
 * of two content views shows from post.flag, and taps on the title or content change that flag and
 * ask the owning adapter to redraw. The share button opens a bottom dialog with a grid of share
 * targets, and picking one calls reqPermissions. That method copies the item into the holder's
 * share fields, asks for storage permissions, then sends the item to the chosen target by icon.
 * The share path needs fragmentActivity and the helpers, which only the three-argument create
 * sets.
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

import me.shaohui.bottomdialog.BottomDialog

class NewsExpressViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val title_my: TextView
    private val title: TextView
    private val title1: TextView
    private val time: TextView
    private val share: TextView
    private val pinglun_num: TextView
    private val link: TextView
    /**
     * Holds the item from the last bind, which the share click reads. If bind was last given null,
     * this is null and share taps do nothing.
     */
    private var post: Home? = null
    /**
     * Assigned in showShare(Home) before the grid can be tapped, so the dismiss in reqPermissions
     * always finds it set.
     */
    internal lateinit var bottomDialog: BottomDialog
    /**
     * These four fields are written by reqPermissions and read by the share branches and
     * showShare(String), so the last item picked is the one shared.
     */
    private var titleShare: String? = null
    private var contentShare: String? = null
    private var imgUrlShare: String? = null
    private var urlShare: String? = null

    /** Set by the three-argument create for this holder only; the one-argument create leaves them null. */
    private var rxPermissions: RxPermissions? = null
    private var androidShare: AndroidShare? = null
    internal var fragmentActivity: FragmentActivity? = null
    internal var myNewsExpressListAdapter: MyNewsExpressListAdapter? = null

    init {
        this.share = view.findViewById(R.id.share)
        this.title = view.findViewById(R.id.title)
        this.title_my = view.findViewById(R.id.title_my)
        this.title1 = view.findViewById(R.id.title_1)
        this.time = view.findViewById(R.id.time)
        this.link = view.findViewById(R.id.link)
        this.pinglun_num = view.findViewById(R.id.pinglun_num)
        // The listener reads post when clicked, not when bound, so a recycled holder shares
        // whatever item it holds at that moment.
        share.setOnClickListener {
            val home = post
            if (home != null) {
                showShare(home)
            }
        }
    }


    /**
     * Any exception, including the thrown NullPointerException for a null post, is caught and
     * ignored. The row then keeps only the updates made before the failure.
     */
    fun bind(post: Home?, index: Int) {
        try {
            this.post = post
            // All three text views are made visible first because holders are reused, and a
            // previous item may have hidden some of them.
            title_my.visibility = View.VISIBLE
            title.visibility = View.VISIBLE
            title1.visibility = View.VISIBLE
            if (post == null) {
                throw NullPointerException()
            }

            // Both views get the same content text, so the flag only picks which one shows: false
            // shows title, true shows title1.
            if (post.flag) {
                title.visibility = View.GONE
                title1.visibility = View.VISIBLE
            } else {
                title.visibility = View.VISIBLE
                title1.visibility = View.GONE
            }

            if (TextUtils.isEmpty(post.title)) {
                title_my.visibility = View.GONE
            }

            // Empty content hides both views whatever the flag says.
            if (TextUtils.isEmpty(post.content)) {
                title.visibility = View.GONE
                title1.visibility = View.GONE
            }
            title_my.text = post.title
            title.text = post.content
            title1.text = post.content
            // Tapping the heading flips the flag, while tapping title sets it true and tapping
            // title1 sets it false. Each view so switches to the other. When the adapter is null
            // (one-argument create) the flag changes but the row is not redrawn.
            title_my.setOnClickListener {
                post.flag = !post.flag
                if (myNewsExpressListAdapter != null) {
                    myNewsExpressListAdapter!!.notifyDataSetChanged()
                }
            }

            title.setOnClickListener {
                post.flag = true
                if (myNewsExpressListAdapter != null) {
                    myNewsExpressListAdapter!!.notifyDataSetChanged()
                }
            }

            title1.setOnClickListener {
                post.flag = false
                if (myNewsExpressListAdapter != null) {
                    myNewsExpressListAdapter!!.notifyDataSetChanged()
                }
            }

            var pinglun: String? = "评论 " + post.comment_num
            if (pinglun == null) {
                pinglun = "0"
            }
            pinglun_num.text = pinglun
            // The comment count is set but kept invisible, so it still takes up its space in the
            // layout.
            pinglun_num.visibility = View.INVISIBLE

            // A create_time of 0 means the item has none, and time is formatted instead.
            if (post.create_time != 0L) {
                time.text = Utils.getDateString1("yyyy-MM-dd HH:mm", post.create_time)
            } else {
                time.text = Utils.getDateString1("yyyy-MM-dd HH:mm", post.time)
            }

            link.visibility = View.INVISIBLE
        } catch (e: Exception) {

        }
    }

    /**
     * Gives the same result as calling bind directly, since bind also stores the item.
     */
    fun updateScore(item: Home?, index: Int) {
        post = item
        bind(post, index)
    }

    internal fun showShare(myHome: Home?) {
        // A new dialog is built on each share tap, and its grid is filled when the dialog lays out
        // its view.
        bottomDialog = BottomDialog.create(fragmentActivity?.supportFragmentManager)
        bottomDialog.setLayoutRes(R.layout.layout_bottom_dialog)
        val shareList = IsInstallAPPUtls.getShareData2(fragmentActivity)
        bottomDialog.setViewListener { v ->
            val gv_view = v.findViewById<GridView>(R.id.gv_view)
            gv_view.adapter = ShareAdapter(shareList, fragmentActivity)
            // The tapped ShareBean goes to reqPermissions together with the Home this dialog was
            // opened for.
            gv_view.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                val item = gv_view.getItemAtPosition(position) as ShareBean
                reqPermissions(item, myHome)
            }

            v.findViewById<View>(R.id.cancel_button).setOnClickListener { bottomDialog.dismiss() }
        }
        // The dialog is added by a transaction with commitAllowingStateLoss, so a tap after the
        // activity saved its state does not throw. addToBackStack lets Back close the dialog.
        try {
            fragmentActivity?.supportFragmentManager
                    ?.beginTransaction()
                    ?.add(bottomDialog, "BottomDialog")
                    ?.addToBackStack(null)
                    ?.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    internal fun reqPermissions(shareBean: ShareBean, myHome: Home?) {
        // The share fields are filled before the permission request, so the callback reads this
        // item's values. For example, an empty img with a set shareimg shares the shareimg URL.
        titleShare = myHome?.title
        contentShare = myHome?.content
        imgUrlShare = myHome?.img
        if (TextUtils.isEmpty(imgUrlShare)) {
            imgUrlShare = myHome?.shareimg
        }
        urlShare = myHome?.link

        // rxPermissions and androidShare are only set by the three-argument create. For a holder
        // from the one-argument create, rxPermissions!! throws here.
        rxPermissions!!.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted == null) {
                        throw NullPointerException()
                    }
                    // On grant the dialog closes and the icon resource picks the branch. An icon
                    // with no matching branch only closes the dialog.
                    if (granted) {
                        bottomDialog.dismiss()
                        when (shareBean.icon) {
                            R.drawable.weixin ->                             //微信好友
                                androidShare?.shareWx(1, urlShare, imgUrlShare, titleShare, contentShare)
                            R.drawable.pengyouquan ->                             //微信朋友圈
                                androidShare?.shareWx(2, urlShare, imgUrlShare, titleShare, contentShare)
                            R.drawable.sina ->                             //新浪微博
                                androidShare?.shareSina(urlShare, imgUrlShare, titleShare, contentShare)
                            // The QQ branch goes through OnekeyShare, which reads titleShare,
                            // urlShare and the other fields set at the top of reqPermissions.
                            R.drawable.qq ->                             //QQ好友
                                showShare(QQ.NAME)
                            // SMS and mail join content and URL with two spaces, so "Hi" and "u"
                            // become "Hi  u".
                            R.drawable.sms_2 ->                             //短信
                                androidShare?.sendSms(contentShare + "  " + urlShare, imgUrlShare)
                            R.drawable.email ->                             //邮件
                                androidShare?.sendMail(titleShare, contentShare + "  " + urlShare, imgUrlShare)
                            R.drawable.download -> {
                                //保存
                                val intent = Intent(fragmentActivity, ShareImageActivity::class.java)
                                // This branch reads myHome directly, not the share fields, so the
                                // image here is img with no shareimg fallback.
                                intent.putExtra("title", myHome!!.title)
                                intent.putExtra("url", myHome.link)
                                intent.putExtra("content", myHome.content)
                                intent.putExtra("image", myHome.img)
                                // A create_time of 0 falls back to time, the same rule bind
                                // uses.
                                if (myHome.create_time == 0L) {
                                    intent.putExtra("time", Utils.getDateString("yyyy-MM-dd HH:mm", myHome.time))
                                } else {
                                    intent.putExtra("time", Utils.getDateString("yyyy-MM-dd HH:mm", myHome.create_time))
                                }
                                fragmentActivity!!.startActivity(intent)
                            }

                            // Only the link URL is copied to the clipboard.
                            R.drawable.copy -> {
                                //复制
                                Utils.toCopy(fragmentActivity!!, urlShare)
                                ToastUtil.getIstance().showToastShort(fragmentActivity, "复制成功")
                            }
                        }

                    } else {
                        // On denial the bottom dialog stays open and a prompt offers this app's
                        // system details page, where the user can grant storage access.
                        AlertDialog.Builder(fragmentActivity!!, R.style.MyAlert)
                                .setMessage("需要在系统设置中打开存储权限")
                                .setPositiveButton("设置") { dialog, _ ->
                                    dialog.dismiss()
                                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    intent.data = Uri.fromParts("package", fragmentActivity!!.packageName, null)
                                    fragmentActivity!!.startActivity(intent)
                                }
                                .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }.show()
                    }
                }
    }

    /**
     * This overload depends on reqPermissions having filled the share fields first.
     */
    fun showShare(platform: String) {
        // OnekeyShare is aimed at a single platform. Of its callbacks, only onError does anything,
        // and that is printing the stack trace.
        val oks = OnekeyShare()
        oks.setPlatform(platform)
        oks.setCallback(object : PlatformActionListener {
            override fun onComplete(sharePlatform: Platform?, action: Int, data: HashMap<String, Any>?) {

            }

            override fun onError(sharePlatform: Platform?, action: Int, throwable: Throwable?) {
                throwable?.printStackTrace()

            }

            override fun onCancel(sharePlatform: Platform?, action: Int) {

            }
        })
        //关闭sso授权
        oks.disableSSOWhenAuthorize()
        // 标题
        oks.setTitle(titleShare)
        // 标题链接
        oks.setTitleUrl(urlShare)
        // 分享文本
        oks.setText(contentShare)
        // 网络图片
        oks.setImageUrl(imgUrlShare)
        // 分享链接
        oks.setUrl(urlShare)
        // 网站名称
        oks.setSite("Bitpush")
        // 网站地址
        oks.setSiteUrl(urlShare)
        // 启动分享GUI

        oks.show(fragmentActivity)
    }

    companion object {


        /**
         * This overload leaves the holder's activity, adapter and share helpers null.
         */
        fun create(parent: ViewGroup): NewsExpressViewHolder {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_news_express_item, parent, false)
            return NewsExpressViewHolder(view)
        }

        /**
         * Each holder gets its own RxPermissions and AndroidShare built on the given activity.
         * These, with the adapter reference, are what the share flow and the redraw on flag change
         * need.
         */
        fun create(parent: ViewGroup, myNewsExpressListAdapter: MyNewsExpressListAdapter,
                   fragmentActivity: FragmentActivity): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_news_express_item, parent, false)

            return NewsExpressViewHolder(view).also {
                it.myNewsExpressListAdapter = myNewsExpressListAdapter
                it.fragmentActivity = fragmentActivity
                it.rxPermissions = RxPermissions(fragmentActivity)
                it.androidShare = AndroidShare(fragmentActivity)
            }
        }
    }

}
