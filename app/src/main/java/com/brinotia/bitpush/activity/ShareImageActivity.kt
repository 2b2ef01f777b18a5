/*
 * Shows an article's title, time, content and optional image, all taken from intent extras, and
 * lets the user share it to several targets. Every share button goes through reqPermissions, which
 * asks for storage access. On the first granted click it captures the scroll view as a bitmap,
 * saves it as a JPEG in a bitpush folder on external storage, and asks the media scanner to index
 * it. The cached screenshot and filePath then go to AndroidShareImage, or to OnekeyShare through
 * showShare for QQ and QZone. The download button renames the saved file with a timestamp prefix,
 * and later shares use that new path.
 */
package com.brinotia.bitpush.activity

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.brinotia.bitpush.R
import com.brinotia.bitpush.util.AndroidShareImage
import com.brinotia.bitpush.util.ToastUtil
import com.brinotia.bitpush.util.Utils
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_share_image.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ShareImageActivity : BasicActivity(), View.OnClickListener {
    private lateinit var androidShare: AndroidShareImage
    /**
     * Stays null until the first click with permission granted; it is then captured once and
     * reused for every later share.
     */
    var screenshot: Bitmap? = null
    private lateinit var rxPermissions: RxPermissions
    private var urlPath = ""
    private var image: String? = ""
    var time: String = ""
    /**
     * Path of the saved screenshot, set by save2Album; after a download, reqPermissions replaces
     * it with filePathNew.
     */
    var filePath = ""
    /**
     * Timestamped path the download button renamed the file to; empty until the first download.
     */
    var filePathNew = ""
    /**
     * The name is fixed, so each save2Album call writes to the same file in the bitpush folder.
     */
    val fileName = "bitpush_image.jpg"
    var url: String = ""
    var title: String = ""
    var content: String = ""
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        reqPermissions(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_image)
        image = intent.getStringExtra("image")
        // urlPath keeps the raw link for the copy button, while url feeds the share calls.
        urlPath = intent.getStringExtra("url")
        url = urlPath
        title = intent.getStringExtra("title") ?: ""
        content = intent.getStringExtra("content") ?: ""
        tv_share_title.text = intent.getStringExtra("title")
        time = intent.getStringExtra("time")
        // The raw time extra is passed through Utils.getMyDate before it is shown.
        time = Utils.getMyDate(time)
        tv_share_time.text = time
        tv_share_content.text = intent.getStringExtra("content")
        tv_back.setOnClickListener { finish() }
        androidShare = AndroidShareImage(this)
        rxPermissions = RxPermissions(this)
        tv_wx.setOnClickListener(this)
        tv_pyq.setOnClickListener(this)
        tv_qq.setOnClickListener(this)
        tv_qq_kongjian.setOnClickListener(this)
        tv_sina.setOnClickListener(this)
        tv_sms.setOnClickListener(this)
        tv_email.setOnClickListener(this)
        tv_down.setOnClickListener(this)
        tv_copy.setOnClickListener(this)
        // An empty or missing image extra hides the ImageView; otherwise Glide loads the parsed
        // URI with a placeholder and error drawable and caches it on disk.
        if (TextUtils.isEmpty(image)) {
            iv_image.visibility = View.GONE
        } else {
            iv_image.visibility = View.VISIBLE

            Glide.with(com.blankj.utilcode.util.Utils.getApp().applicationContext).load(Uri.parse(image))
                    .apply(RequestOptions().error(R.mipmap.default_loading).placeholder(R.mipmap.default_loading).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .addListener(object : RequestListener<Drawable> {
                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            // FIT_XY stretches the drawable to fill the view, so the height set
                            // below is what keeps the image's aspect ratio.
                            if (iv_image.scaleType != ImageView.ScaleType.FIT_XY) {
                                iv_image.scaleType = ImageView.ScaleType.FIT_XY
                            }
                            // 按图片宽高比调整ImageView高度
                            val mImageViewParams = iv_image.layoutParams
                            val mImageViewWidth = iv_image.width - iv_image.paddingLeft - iv_image.paddingRight
                            val mCoverWidth: Int = resource!!.intrinsicWidth
                            val mCoverHeight: Int = resource.intrinsicHeight
                            // Height is the content width scaled by the image's height-to-width
                            // ratio, plus vertical padding; e.g. a content width of 1000 px and an
                            // 800x600 image give round(1000 / 800 * 600) = 750, plus padding.
                            mImageViewParams.height = (Math.round(mImageViewWidth * 1.0 / mCoverWidth * mCoverHeight) + iv_image.paddingTop + iv_image.paddingBottom).toInt()
                            iv_image.layoutParams = mImageViewParams

                            // Returning false lets Glide still put the drawable into iv_image;
                            // onLoadFailed returns false as well, so the error drawable is shown.
                            return false
                        }

                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            return false
                        }
                    }).into(iv_image)
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to bitpush/bitpush_image.jpg and records the path in
     * filePath before writing; on an IOException it only logs, so filePath is set even if the file
     * was not written.
     */
    fun save2Album(bitmap: Bitmap) {
        val appDir = File(Environment.getExternalStorageDirectory(), "bitpush")
        if (!appDir.exists()) {
            // mkdir creates only the last folder, under the external storage root.
            appDir.mkdir()
        }
        val file = File(appDir, fileName)
        filePath = file.path
        try {
            // use closes the stream even when compress or flush throws.
            FileOutputStream(file).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
            }
            onSaveSuccess(file)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun onSaveSuccess(file: File) {
        // The scan broadcast makes the saved JPEG visible to gallery apps; it is posted to the UI
        // thread.
        runOnUiThread {
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val uri = Uri.fromFile(file)
            this@ShareImageActivity.sendBroadcast(intent.setData(uri))
        }
    }

    /**
     * Every share button comes here: both storage permissions must be granted before the
     * screenshot is taken and the chosen target runs; a denial shows a dialog that can open this
     * app's settings page.
     */
    private fun reqPermissions(v: View) {
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        if (screenshot == null) {
                            // The capture and save happen before any branch below reads screenshot
                            // or filePath.
                            screenshot = Utils.shotScrollView(sc_content)
                            save2Album(screenshot!!)
                        }
                        // After a download renames the file, the old filePath no longer exists, so
                        // the timestamped path is used instead.
                        filePath = if (filePathNew.isEmpty()) filePath else filePathNew
                        when (v.id) {
                            R.id.tv_wx -> {
                                // The first argument picks the target: 1 for tv_wx, 2 for tv_pyq
                                // below.
                                androidShare.shareWx(1, url, screenshot, filePath, title, content)
                            }
                            R.id.tv_pyq -> {
                                androidShare.shareWx(2, url, screenshot, filePath, title, content)
                            }
                            R.id.tv_qq -> {
                                showShare(QQ.NAME)
                            }
                            R.id.tv_qq_kongjian -> {
                                showShare(QZone.NAME)
                            }
                            R.id.tv_sina -> {
                                androidShare.shareSina(url, screenshot, title, content)
                            }
                            R.id.tv_sms -> {
                                // The SMS and mail bodies join content and url with two spaces.
                                androidShare.sendSms((content + "  " + url), screenshot)
                            }
                            R.id.tv_email -> {
                                androidShare.sendMail(title, (content + "  " + url), screenshot)
                            }
                            R.id.tv_down -> {
                                // Keeps the folder part up to the last slash and puts the current
                                // millis before the file name; e.g. at clock 12345,
                                // .../bitpush/bitpush_image.jpg becomes
                                // .../bitpush/12345bitpush_image.jpg.
                                val oldStr = filePath.substring(0, filePath.lastIndexOf("/") + 1)
                                filePathNew = "$oldStr${System.currentTimeMillis()}$fileName"
                                val old = File(filePath)
                                val newPath = File(filePathNew)
                                old.renameTo(newPath)
                                ToastUtil.getIstance().showToastShort(this, "下载成功")
                            }
                            R.id.tv_copy -> {
                                // Copies urlPath, the unchanged url extra.
                                Utils.toCopy(this, urlPath)
                                ToastUtil.getIstance().showToastShort(this, "复制成功")
                            }
                        }
                    } else {
                        AlertDialog.Builder(this, R.style.MyAlert)
                                .setMessage("需要在系统设置中打开存储权限")
                                .setPositiveButton("设置") { dialog, _ ->
                                    dialog.dismiss()
                                    val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
                                    // A package URI with this app's name opens the settings screen
                                    // on this app's details.
                                    intent.data = Uri.fromParts("package", this@ShareImageActivity.packageName, null)
                                    this@ShareImageActivity.startActivity(intent)
                                }
                                .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
                                .show()
                    }
                }
    }

    /**
     * Builds a OnekeyShare request for the named platform from title, content, url and the image
     * at filePath, with SSO authorization turned off; errors are only logged, and completion or
     * cancel do nothing.
     */
    fun showShare(platform: String) {
        val oks = OnekeyShare()
        oks.setPlatform(platform)
        oks.setCallback(object : PlatformActionListener {
            override fun onComplete(plat: Platform?, action: Int, data: HashMap<String, Any>?) {
            }

            override fun onCancel(plat: Platform?, action: Int) {
            }

            override fun onError(plat: Platform?, action: Int, t: Throwable?) {
                t?.printStackTrace()
            }
        })
        //关闭sso授权
        oks.disableSSOWhenAuthorize()
        // title标题
        oks.setTitle(title)
        // titleUrl跳转链接

        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText(content)

        // reqPermissions has already switched filePath to any renamed file, so this points at the
        // file that currently exists.
        oks.setImagePath(filePath)
        oks.setUrl(url)
        // site是分享此内容的网站名称
        oks.setSite("Bitpush")
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url)

        // 启动分享GUI
        oks.show(this)
    }

}
