/*
 * Builds the "my" tab: a header showing the cached user's avatar and nickname, a logout link, and
 * a menu list whose rows open push settings, messages, sharing or in-app web pages. UserCache is
 * the shared state: onResume reads it to redraw the header, and the login flag decides whether
 * menu rows and the header button open their screen or the login activity. Sharing runs in a fixed
 * order: showShare() opens a bottom sheet of targets, a tap asks for storage permission through
 * reqPermissions, and only after it is granted is the chosen target called with the url, title,
 * imgUrl and content fields. onCreateView must run before any sharing, because it initialises
 * androidShare and rxPermissions.
 */
package com.brinotia.bitpush.fragment

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone

import com.brinotia.bitpush.Adapter.SetAdapter
import com.brinotia.bitpush.Adapter.ShareAdapter
import com.brinotia.bitpush.MyApplication
import com.brinotia.bitpush.R
import com.brinotia.bitpush.activity.BpLoginAccountActivity
import com.brinotia.bitpush.activity.CommonActivity
import com.brinotia.bitpush.activity.MsgActivity
import com.brinotia.bitpush.activity.SetActivity
import com.brinotia.bitpush.activity.TuiSongActivity
import com.brinotia.bitpush.util.AndroidShare
import com.brinotia.bitpush.util.IsInstallAPPUtls
import com.brinotia.bitpush.util.ToastUtil
import com.brinotia.bitpush.util.Utils
import com.brinotia.bitpush.vo.ShareBean
import com.brinotia.bitpush.vo.UserCache
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import java.util.ArrayList
import java.util.HashMap

import me.shaohui.bottomdialog.BottomDialog

/**
 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class WodeFragment : BasicFragment() {
    /**
     * Kept as fields so onResume can redraw the header; they stay null until onCreateView has
     * inflated the layout, hence the safe calls.
     */
    private var mHeader: ImageView? = null
    private var mName: TextView? = null
    private var tv_logout: TextView? = null
    /**
     * Assigned in onCreateView, so reading this or rxPermissions earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var androidShare: AndroidShare
    lateinit var rxPermissions: RxPermissions
    /**
     * Holds the sheet from the latest showShare() call, so reqPermissions and the cancel button
     * dismiss that same sheet.
     */
    internal lateinit var bottomDialog: BottomDialog

    /**
     * These four values feed every share target in reqPermissions and showShare(platform), so
     * changing one changes all channels.
     */
    var url = "https://news-portal.example"//分享链接地址
    var title = "快讯"//标题
    var imgUrl = "https://www.news-portal.example/wp-admin/admin-ajax.php?action=imgedit-preview&postid=497079&_ajax_nonce=NONCE_PLACEHOLDER"
    var content = "我正在使用【快讯】，推荐给你，快讯优质内容币需推！"//内容

    private var param1: String? = null
    private var param2: String? = null

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed does nothing while the fragment
     * is detached.
     */
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the fragment was not built through newInstance, arguments is null and both params
        // stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        var view = inflater.inflate(R.layout.fragment_wode, container, false)
        mHeader = view.findViewById(R.id.iv_header)
        mName = view.findViewById(R.id.tv_name)
        tv_logout = view.findViewById(R.id.tv_logout)

        // Only the cache is cleared here; when the user comes back, onResume sees the logged-out
        // cache and hides this link again.
        view.findViewById<TextView>(R.id.tv_logout)
                .setOnClickListener {
                    UserCache.clear()
                    //重启登录界面
                    startActivity(Intent(activity, BpLoginAccountActivity::class.java))
                }
        // The header goes to the settings screen for a logged-in user and to login otherwise.
        view.findViewById<LinearLayout>(R.id.login_button)
                .setOnClickListener {
                    if (UserCache.isLogin_cache) {
                        startActivity(Intent(activity, SetActivity::class.java))
                    } else {
                        startActivity(Intent(activity, BpLoginAccountActivity::class.java))
                    }
                }

        //menu列表
        val items = resources.getStringArray(R.array.wode_item_array)
        val listItem = items.asList()
        //icon列表
        var listIcon = ArrayList<Int>()
        // Icons are read by the menu text's indices, so the icon array must list them in the same
        // order; a missing entry gives resource id 0.
        val icons = resources.obtainTypedArray(R.array.wode_icon_item_array)
        for (x in listItem.indices) {
            listIcon.add(icons.getResourceId(x, 0))
        }
        icons.recycle()
        // SetAdapter receives parallel lists, so row n pairs items[n] with listIcon[n].
        var adapter = SetAdapter(R.layout.set_item, listItem, listIcon)
        androidShare = AndroidShare(activity)
        rxPermissions = RxPermissions(activity!!)
        // Positions follow the order of wode_item_array; for example, tapping the third row
        // (position 2) opens the share sheet, so reordering that array changes what each row does.
        adapter.setOnItemClickListener { _, view, position ->
            when (position) {
                // Rows 0 and 1 need a login, and send a logged-out user to the login screen.
                0 -> {
                    if (UserCache.isLogin_cache) {
                        startActivity(Intent(activity, TuiSongActivity::class.java))
                    } else {
                        startActivity(Intent(activity, BpLoginAccountActivity::class.java))
                    }
                }
                1 -> {
                    if(UserCache.isLogin_cache){
                        startActivity(Intent(activity, MsgActivity::class.java))

                    }else{
                        startActivity(Intent(activity, BpLoginAccountActivity::class.java))
                    }

                }
                2 -> {
                    showShare()
                }
                // Rows 3 to 7 all open CommonActivity, differing only in the page address passed
                // under the "url" extra.
                3 -> {
                    startActivity(Intent(view.context, CommonActivity::class.java).putExtra("url", "https://www.news-portal.example/about"))
                }
                4 -> {
                    startActivity(Intent(view.context, CommonActivity::class.java).putExtra("url", "https://www.news-portal.example/static/intro/service.html"))
                }
                5 -> {
                    startActivity(Intent(view.context, CommonActivity::class.java).putExtra("url", "https://www.news-portal.example/contact"))
                }
                6 -> {
                    startActivity(Intent(view.context, CommonActivity::class.java).putExtra("url", "https://www.news-portal.example/bq"))
                }
                7 -> {
                    startActivity(Intent(view.context, CommonActivity::class.java).putExtra("url", "https://www.news-portal.example/static/intro/private.html"))
                }
            }
        }
        // The RecyclerView needs a layout manager before it can draw the adapter's rows.
        var rv = view.findViewById<RecyclerView>(R.id.recyclerView)
        rv.layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        return view
    }

    /**
     * Forwards the uri to the host activity, if one is attached.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement the interface fails at once with a
        // RuntimeException, not later at a call.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * The params are stored as arguments, not set directly, so onCreate can read them back
         * each time the fragment is created.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                WodeFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }

    /**
     * The header is rebuilt on every resume, so a login or logout made in another activity shows
     * up on return.
     */
    override fun onResume() {
        super.onResume()
        if (UserCache.isLogin_cache) {
            tv_logout?.visibility=View.VISIBLE
            mName?.text = UserCache.nickname_cache
            // A logged-in user without a profile image, like a logged-out user, gets the launcher
            // icon as avatar.
            if (TextUtils.isEmpty(UserCache.profile_cache)) {
                MyApplication.glideImageLoader.displayImageHeader1(activity, R.mipmap.ic_launcher, mHeader)

            } else {
                MyApplication.glideImageLoader.displayImageHeader(activity, UserCache.profile_cache, mHeader)

            }
        } else {
            tv_logout?.visibility=View.GONE
            mName?.text="请登录"
            MyApplication.glideImageLoader.displayImageHeader1(activity, R.mipmap.ic_launcher, mHeader)

        }

    }

    /**
     * Each call builds a new sheet and replaces bottomDialog, which reqPermissions later
     * dismisses.
     */
    internal fun showShare() {
        // childFragmentManager ties the sheet to this fragment rather than to the activity.
        bottomDialog = BottomDialog.create(childFragmentManager)
        bottomDialog.setLayoutRes(R.layout.layout_bottom_dialog)
        // The grid lists whatever ShareBean entries getShareData returns, and the tapped entry is
        // passed to reqPermissions.
        var list = IsInstallAPPUtls.getShareData(context)
        bottomDialog.setViewListener { v ->
            var gv_view = v.findViewById<GridView>(R.id.gv_view)
            gv_view.adapter = ShareAdapter(list, context)
            gv_view.onItemClickListener = (AdapterView.OnItemClickListener { _, _, position, _ -> reqPermissions(gv_view.getItemAtPosition(position) as ShareBean) })
            // Cancel closes the sheet without sharing.
            v.findViewById<View>(R.id.cancel_button).setOnClickListener { bottomDialog.dismiss() }
        }
        bottomDialog.show()
    }

    private fun reqPermissions(shareBean: ShareBean) {
        // Both storage permissions are asked for together, and the consumer gets one Boolean that
        // is true only when both are granted.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(Consumer<Boolean> { granted ->
                    if (granted!!) {
                        // The sheet is closed before any target runs; a ShareBean whose icon
                        // matches no branch below closes the sheet and shares nothing.
                        bottomDialog.dismiss()
                        // The drawable id of the tapped entry selects the target, so a new target
                        // needs both a ShareBean with a new icon and a branch here.
                        when (shareBean.icon) {
                            R.drawable.weixin -> {
                                // The two shareWx calls differ only in their first argument, 1 for
                                // the weixin icon and 2 for pengyouquan.
                                androidShare.shareWx(1, url, imgUrl, title, content)
                            }
                            R.drawable.pengyouquan -> androidShare.shareWx(2, url, imgUrl, title, content)
                            R.drawable.qq -> {
                                // QQ and QZone go through showShare(platform), the OnekeyShare
                                // route, rather than through androidShare.
                                showShare(QQ.NAME)
                            }
                            R.drawable.qqkongjian -> showShare(QZone.NAME)
                            R.drawable.sina -> androidShare.shareSina(url, imgUrl, title, content)
                            // The message body is content, two spaces, then url; for example,
                            // content "A" and url "B" give "A  B".
                            R.drawable.sms_2 -> androidShare.sendSms("$content  $url", imgUrl)
                            R.drawable.email -> androidShare.sendMail(title, content + "  " + url, imgUrl)
                            R.drawable.copy -> {
                                // Only the link is copied, not the title or content, and then a
                                // short toast confirms the copy.
                                Utils.toCopy(context!!, url)
                                ToastUtil.getIstance().showToastShort(activity, "复制成功")
                            }
                        }

                    } else {
                        // If permission is refused, nothing is shared and the sheet stays open;
                        // this dialog offers a way to the system settings.
                        AlertDialog.Builder(activity!!, R.style.MyAlert)
                                .setMessage("需要在系统设置中打开存储权限")
                                .setPositiveButton("设置",
                                        object : DialogInterface.OnClickListener {
                                            override fun onClick(di: DialogInterface, i: Int) {
                                                di.dismiss()
                                                // The "package" Uri names this app, so the details
                                                // screen opens on its own permission page.
                                                val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                                val uri = Uri.fromParts("package", activity!!.packageName, null)
                                                intent.data = uri
                                                activity!!.startActivity(intent)
                                            }
                                        })
                                .setNegativeButton("取消",
                                        object : DialogInterface.OnClickListener {
                                            override fun onClick(di: DialogInterface, i: Int) {
                                                di.dismiss()
                                            }
                                        })
                                .show()
                    }
                })

    }

    fun showShare(platform: String) {
        // Each call makes a fresh OnekeyShare aimed at the one given platform, so the user skips
        // the platform picker.
        var oks = OnekeyShare()
        //指定分享的平台
        oks.setPlatform(platform)
        // Completion and cancel are ignored, so the user gets no feedback from this callback.
        oks.setCallback(object : PlatformActionListener {
            override fun onComplete(plat: Platform?, action: Int, data: HashMap<String, Any>?) {
            }

            override fun onCancel(plat: Platform?, action: Int) {

            }

            // An error is only printed to the log; the user is shown nothing.
            override fun onError(plat: Platform?, action: Int, t: Throwable?) {
                t?.printStackTrace()

            }
        })
        //关闭sso授权
        oks.disableSSOWhenAuthorize()

        // title标题
        oks.setTitle(title)
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url)
        // text是分享文本
        oks.setText(content)
        //分享网络图片
        oks.setImageUrl(imgUrl)
        // url是分享的链接
        oks.setUrl(url)
        // site是分享此内容的网站名称
        oks.setSite("Newsline")
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url)

        // 启动分享GUI
        oks.show(context)
    }
}
