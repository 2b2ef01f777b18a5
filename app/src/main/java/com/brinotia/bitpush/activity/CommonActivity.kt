/*
 * Reads the page's address, title, text and image from the intent, loads the address in a WebView,
 * and shows a share button for fromType 1. Tapping the button opens a bottom sheet whose grid
 * lists IsInstallAPPUtls.getShareData. Picking a cell first asks for the storage permissions. It
 * then routes by the cell's icon to AndroidShare, to the share kit's one-tap sheet for the two QQ
 * channels, or to the clipboard. androidShare, rxPermissions and bottomDialog are set only on the
 * fromType 1 path, and share depends on them.
 */
package com.brinotia.bitpush.activity

import android.Manifest
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone

import com.brinotia.bitpush.Adapter.ShareAdapter
import com.brinotia.bitpush.R
import com.brinotia.bitpush.util.AndroidShare
import com.brinotia.bitpush.util.IsInstallAPPUtls
import com.brinotia.bitpush.util.ToastUtil
import com.brinotia.bitpush.util.Utils
import com.brinotia.bitpush.vo.ShareBean
import com.tbruyelle.rxpermissions2.RxPermissions

import java.util.HashMap

import me.shaohui.bottomdialog.BottomDialog

/**
 * Shows the "url" extra in a WebView under a header with the "title" extra. The logo is hidden
 * when "showLogo" is false. With "fromType" 1 a share button shares url, title, content and
 * imgUrl through the same sheet and channels as WodeFragment.
 */
class CommonActivity : BasicActivity() {
    private var mUrl: String? = null
    private var mTitle: String? = null
    private var mContent: String? = null
    private var mImgUrl: String? = null
    /**
     * Assigned only when fromType is 1 and read only on the share path that button starts.
     */
    private lateinit var androidShare: AndroidShare
    private lateinit var rxPermissions: RxPermissions
    /**
     * Replaced on each showShare call; share dismisses the most recent one.
     */
    private lateinit var bottomDialog: BottomDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common)
        mUrl = intent.getStringExtra("url")
        mTitle = intent.getStringExtra("title")
        mContent = intent.getStringExtra("content")
        mImgUrl = intent.getStringExtra("imgUrl")

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = mTitle
        // The default is true, so the logo is hidden only when the extra is present and false.
        if (!intent.getBooleanExtra("showLogo", true)) {
            findViewById<ImageView>(R.id.iv_logo).visibility = View.GONE
        }
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        // Links open inside the page instead of in a browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(mUrl)

        // Any other or missing fromType leaves the share button hidden and the share fields
        // unassigned.
        if (intent.getIntExtra("fromType", 0) == 1) {
            androidShare = AndroidShare(this)
            rxPermissions = RxPermissions(this)
            val tvShare = findViewById<TextView>(R.id.tv_share)
            tvShare.visibility = View.VISIBLE
            tvShare.setOnClickListener { showShare() }
        }
    }

    private fun showShare() {
        bottomDialog = BottomDialog.create(supportFragmentManager)
        bottomDialog.setLayoutRes(R.layout.layout_bottom_dialog)
        val list = IsInstallAPPUtls.getShareData(this)
        // The grid is wired when the sheet builds its view, so each showing gets a fresh adapter
        // over the same list.
        bottomDialog.setViewListener { v ->
            val gv_view = v.findViewById<GridView>(R.id.gv_view)
            gv_view.adapter = ShareAdapter(list, this)
            // The channel comes from the clicked cell's bean, not from its position.
            gv_view.setOnItemClickListener { _, _, position, _ -> share(gv_view.getItemAtPosition(position) as ShareBean) }
            v.findViewById<View>(R.id.cancel_button).setOnClickListener { bottomDialog.dismiss() }
        }
        bottomDialog.show()
    }

    private fun share(bean: ShareBean) {
        // The result is true only if both storage permissions are granted. If either is refused,
        // the sheet stays open and a short toast is shown.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (!granted) {
                        ToastUtil.getIstance().showToastShort(this, "需要在系统设置中打开存储权限")
                    } else {
                        bottomDialog.dismiss()
                        // Cells are matched by their icon resource. An icon not listed here does
                        // nothing. The two shareWx cells differ only in the first argument.
                        when (bean.icon) {
                            R.drawable.weixin -> androidShare.shareWx(1, mUrl, mImgUrl, mTitle, mContent)
                            R.drawable.pengyouquan -> androidShare.shareWx(2, mUrl, mImgUrl, mTitle, mContent)
                            R.drawable.qq -> showShare(QQ.NAME)
                            R.drawable.qqkongjian -> showShare(QZone.NAME)
                            R.drawable.sina -> androidShare.shareSina(mUrl, mImgUrl, mTitle, mContent)
                            // The SMS and mail bodies are the content, then two spaces, then the
                            // address.
                            R.drawable.sms_2 -> androidShare.sendSms("$mContent  $mUrl", mImgUrl)
                            R.drawable.email -> androidShare.sendMail(mTitle, "$mContent  $mUrl", mImgUrl)
                            R.drawable.copy -> {
                                Utils.toCopy(this, mUrl)
                                ToastUtil.getIstance().showToastShort(this, "复制成功")
                            }
                        }
                    }
                }
    }

    /**
     * Used for the QQ and QZone cells. It fills the share kit's sheet with the same title, text,
     * image and address, fixed to one platform.
     */
    private fun showShare(platform: String) {
        val oks = OnekeyShare()
        oks.setPlatform(platform)
        oks.setCallback(object : PlatformActionListener {
            // Success and cancel need no action; an error is only printed.
            override fun onComplete(plat: Platform?, action: Int, data: HashMap<String, Any>?) {
            }

            override fun onCancel(plat: Platform?, action: Int) {
            }

            override fun onError(plat: Platform?, action: Int, t: Throwable?) {
                t?.printStackTrace()
            }
        })
        oks.disableSSOWhenAuthorize()
        oks.setTitle(mTitle)
        oks.setTitleUrl(mUrl)
        oks.setText(mContent)
        oks.setImageUrl(mImgUrl)
        oks.setUrl(mUrl)
        oks.setSite("Newsline")
        oks.setSiteUrl(mUrl)
        oks.show(this)
    }
}
