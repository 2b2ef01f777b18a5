package com.brinotia.bitpush.util

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Shares a link through Android intents: WeChat chat or Moments and Weibo by ACTION_SEND to their
 * apps, SMS by smsto: and mail by mailto: (or ACTION_SEND when an image goes along). The remote
 * image of a link share is not attached.
 */
open class AndroidShare(private val activity: Activity?) {

    /**
     * type 1 shares to a WeChat chat, 2 to Moments.
     */
    fun shareWx(type: Int, url: String?, imgUrl: String?, title: String?, content: String?) {
        wx(type, text(title, content, url), null)
    }

    fun shareSina(url: String?, imgUrl: String?, title: String?, content: String?) {
        sina(text(title, content, url), null)
    }

    fun sendSms(body: String, imgUrl: String?) {
        sms(body)
    }

    fun sendMail(title: String?, body: String, imgUrl: String?) {
        mail(title, body, null)
    }

    protected fun wx(type: Int, text: String, image: Uri?) {
        send(WX, if (type == 2) WX_TIMELINE else WX_CHAT, text, image)
    }

    protected fun sina(text: String, image: Uri?) {
        send(SINA, null, text, image)
    }

    protected fun sms(body: String) {
        activity?.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", body))
    }

    protected fun mail(subject: String?, body: String, image: Uri?) {
        val intent = if (image == null)
            Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        else
            Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, image)
        activity?.startActivity(intent.putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, body))
    }

    /**
     * ACTION_SEND of the text, and of the image when there is one, to the given app (and screen).
     */
    private fun send(pkg: String, cls: String?, text: String, image: Uri?) {
        val intent = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text)
        if (image == null)
            intent.type = "text/plain"
        else
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, image)
        if (cls == null) intent.setPackage(pkg) else intent.setClassName(pkg, cls)
        activity?.startActivity(intent)
    }

    /**
     * Title, content and link, one per line, leaving out the empty ones.
     */
    protected fun text(title: String?, content: String?, url: String?): String =
            listOf(title, content, url).filter { !it.isNullOrEmpty() }.joinToString("\n")

    companion object {
        private const val WX = "com.tencent.mm"
        private const val SINA = "com.sina.weibo"
        private const val WX_CHAT = "com.tencent.mm.ui.tools.ShareImgUI"
        private const val WX_TIMELINE = "com.tencent.mm.ui.tools.ShareToTimeLineUI"
    }
}
