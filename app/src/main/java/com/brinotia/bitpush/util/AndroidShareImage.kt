package com.brinotia.bitpush.util

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore

/**
 * AndroidShare for a picture: the bitmap goes along through the media store. SMS carries the
 * text only.
 */
class AndroidShareImage(private val activity: Activity) : AndroidShare(activity) {

    /**
     * type 1 shares to a WeChat chat, 2 to Moments. The picture is taken from bmp; filePath is
     * where the caller saved the same picture.
     */
    fun shareWx(type: Int, url: String, bmp: Bitmap?, filePath: String, title: String, content: String) {
        wx(type, text(title, content, url), image(bmp))
    }

    fun shareSina(url: String, bmp: Bitmap?, title: String, content: String) {
        sina(text(title, content, url), image(bmp))
    }

    fun sendSms(body: String, bmp: Bitmap?) {
        sms(body)
    }

    fun sendMail(title: String, body: String, bmp: Bitmap?) {
        mail(title, body, image(bmp))
    }

    /**
     * A content: uri other apps can read; null when there is no bitmap or the store refuses it.
     */
    private fun image(bmp: Bitmap?): Uri? {
        val uri = bmp?.let { MediaStore.Images.Media.insertImage(activity.contentResolver, it, "bitpush_image", null) }
        return uri?.let { Uri.parse(it) }
    }
}
