package com.brinotia.bitpush.util

import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.FragmentActivity

import com.brinotia.bitpush.R
import com.brinotia.bitpush.vo.ShareBean

/**
 * The channels of the share sheets. WeChat, QQ and Weibo are offered only when their app is
 * installed; SMS, mail and copy (and, for a news item, the image page) always.
 */
object IsInstallAPPUtls {

    /**
     * The channels for sharing the app.
     */
    fun getShareData(ctx: Context?): List<ShareBean> = shareData(ctx, false)

    /**
     * The channels for sharing a flash-news item, with "download" for the share-as-image page and
     * without QQ Zone.
     */
    fun getShareData2(ctx: FragmentActivity?): List<ShareBean> = shareData(ctx, true)

    private fun shareData(ctx: Context?, forItem: Boolean): List<ShareBean> {
        val list = ArrayList<ShareBean>()
        if (isInstalled(ctx, "com.tencent.mm")) {
            list.add(ShareBean(R.drawable.weixin, "微信"))
            list.add(ShareBean(R.drawable.pengyouquan, "朋友圈"))
        }
        if (isInstalled(ctx, "com.tencent.mobileqq")) {
            list.add(ShareBean(R.drawable.qq, "QQ"))
            if (!forItem) list.add(ShareBean(R.drawable.qqkongjian, "QQ空间"))
        }
        if (isInstalled(ctx, "com.sina.weibo")) {
            list.add(ShareBean(R.drawable.sina, "微博"))
        }
        list.add(ShareBean(R.drawable.sms_2, "短信"))
        list.add(ShareBean(R.drawable.email, "邮件"))
        if (forItem) list.add(ShareBean(R.drawable.download, "生成图片"))
        list.add(ShareBean(R.drawable.copy, "复制链接"))
        return list
    }

    private fun isInstalled(ctx: Context?, packageName: String): Boolean {
        return try {
            ctx?.packageManager?.getPackageInfo(packageName, 0) != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
