/*
 * Walks from MainActivity's "我的" tab to its "分享" menu entry and checks the share sheet that entry
 * opens. First, with a QQ package installed, it checks the channel list, and that copying the link
 * shows a toast and fills the clipboard. It then checks that picking QQ hands OnekeyShare exactly
 * one request with the app's title, link and text. The local helpers reopen the sheet and click a
 * grid cell, and each waits on the latest dialog's showing state, so every pick has to close the
 * sheet before the next one opens.
 */
package com.brinotia.bitpush

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageInfo
import android.view.View
import android.widget.GridView
import android.widget.TextView
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.tencent.qq.QQ
import com.brinotia.bitpush.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Sharing the app from the Me tab's menu (分享). */
class AppShareTest : AppTest() {

    @Test
    fun shareTheAppFromTheMeMenu() {
        // Granted before launch so that picking a channel goes straight to the share and not
        // through the permission request and settings dialog that FlashNewsTest triggers by
        // denying these.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // A package named com.tencent.mobileqq is what brings "QQ" and "QQ空间" into the list
        // asserted below.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        val main = launch(MainActivity::class.java)
        clickText(main.window.decorView, "我的")
        waitUntil("menu") { "分享" in texts(main) }
        fun openSheet(): GridView {
            (find(main.window.decorView) { it is TextView && it.isShown && it.text.toString() == "分享" }!!.parent as View).performClick()
            waitUntil("share sheet") { ShadowDialog.getLatestDialog()?.isShowing == true }
            // The `!!` fails the test if the latest dialog has no gv_view grid.
            return ShadowDialog.getLatestDialog().window!!.decorView.findViewById(R.id.gv_view)!!
        }
        fun GridView.pick(channel: String) {
            val cell = find(this) { it is TextView && it.text.toString() == channel }!!
            // performItemClick with the position from getPositionForView goes through the grid's
            // item-click listener, not a click on the cell view itself.
            performItemClick(cell, getPositionForView(cell), 0)
            waitUntil("sheet closed") { !ShadowDialog.getLatestDialog().isShowing }
        }

        val sheet = openSheet()
        assertEquals(listOf("QQ", "QQ空间", "短信", "邮件", "复制链接"), texts(sheet))
        sheet.pick("复制链接")
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("https://news-portal.example", clip.getItemAt(0).text.toString())

        val before = OnekeyShare.shown.size
        openSheet().pick("QQ")
        // Drops the entries recorded before this pick, so single() fails if the QQ pick recorded
        // none or more than one request.
        val qq = OnekeyShare.shown.drop(before).single()
        assertEquals(listOf(QQ.NAME, "快讯", "https://news-portal.example", "我正在使用【快讯】，推荐给你，快讯优质内容币需推！"),
                listOf(qq.platform, qq.title, qq.url, qq.text))
    }
}
