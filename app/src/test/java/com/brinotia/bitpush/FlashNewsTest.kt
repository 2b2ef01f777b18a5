/*
 * Exercises MainActivity's "快讯" feed against the BackendStub server. It covers expanding and
 * collapsing rows, retry and paging to the end, the search screen opened from the feed, and each
 * item's share sheet. The sheet tests cover copying the link, SMS, channels added by installed
 * apps, the image card, and denied storage permission leading to the settings screen. A row is
 * found as the parent of its headline TextView, and visibility is checked by view id. Rows are
 * looked up again after each tap because the list may rebind its views. Sheets are opened from a
 * row's "分享" and driven through their gv_view grid.
 */
package com.brinotia.bitpush

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Environment
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import cn.sharesdk.onekeyshare.OnekeyShare
import com.brinotia.bitpush.activity.MainActivity
import com.brinotia.bitpush.server.BackendStub
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The flash-news tab (快讯): the feed and expanding an item, its search, an item's share sheet and its image page. */
class FlashNewsTest : AppTest() {
    /**
     * Headline of the first item on the feed's first page. The share tests link it to
     * article/3001.
     */
    private val first = "【比特币】价格突破关键阻力位"
    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    /**
     * The item's body text, checked in the row and in every shared message.
     */
    private val content = "据链上数据显示，比特币价格突破关键阻力位。分析人士认为短期波动仍将持续，请注意风险。"

    private fun openFeed(): Activity {
        val main = launch(MainActivity::class.java)
        clickText(main.window.decorView, "快讯")
        // Returns only once the first headline is on screen, so callers can find its row right
        // away.
        waitUntil("flash news") { first in texts(main) }
        return main
    }

    /** The row (headline, content collapsed/expanded, time) whose headline is [headline]. */
    private fun row(a: Activity, headline: String) =
            find(a.window.decorView) { it is TextView && it.isShown && it.text.toString() == headline }!!.parent as View

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as hidden; the `!!` fails if the row
     * lacks the id.
     */
    private fun shown(row: View, id: Int) = row.findViewById<View>(id)!!.visibility == View.VISIBLE

    @Test
    fun feedShowsFlashNewsAndExpandsAnItem() {
        val main = openFeed()
        var item = row(main, first)
        assertTrue(texts(item).containsAll(listOf("分享", content)))
        assertTrue(item.findViewById<TextView>(R.id.time)!!.text.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")))
        // Collapsed state: title is shown and title_1 is hidden.
        assertTrue(shown(item, R.id.title) && !shown(item, R.id.title_1))

        item.findViewById<View>(R.id.title)!!.performClick()
        // The row is looked up again inside the wait, because after the click the adapter may bind
        // the item to another view and the old reference would show stale visibility.
        waitUntil("expanded") { item = row(main, first); shown(item, R.id.title_1) && !shown(item, R.id.title) }
    }

    @Test
    fun expandedItemCollapsesAndHeadlineTogglesBothWays() {
        val main = openFeed()
        fun tap(id: Int) = row(main, first).findViewById<View>(id)!!.performClick()
        fun expect(expanded: Boolean) = waitUntil("expanded: $expanded") {
            val item = row(main, first)
            shown(item, R.id.title_1) == expanded && shown(item, R.id.title) != expanded
        }
        // title_my toggles both ways, while title only expands and title_1 only collapses.
        tap(R.id.title_my)
        expect(true)
        tap(R.id.title_my)
        expect(false)
        tap(R.id.title)
        expect(true)
        tap(R.id.title_1)
        expect(false)
    }

    @Test
    fun feedStillExpandsAndSharesAfterAnotherHomeScreenCloses() {
        val main = openFeed()
        // A deep link opens a second home screen over this one; Back closes it.
        val other = Robolectric.buildActivity(MainActivity::class.java).setup()
        clickText(other.get().window.decorView, "快讯")
        waitUntil("its flash news") { first in texts(other.get()) }
        // pause, stop and destroy, in that order, tear down the second MainActivity; the first
        // one's row must still expand and open a sheet afterwards.
        other.pause().stop().destroy()
        row(main, first).findViewById<View>(R.id.title)!!.performClick()
        waitUntil("expanded") { shown(row(main, first), R.id.title_1) }
        openSheet(main)
    }

    @Test
    fun feedRetriesAfterAFailureAndPagesToTheEnd() {
        val port = server.port()
        // Stopped before launch so the feed's first request fails and shows "重试".
        server.stop()
        val main = launch(MainActivity::class.java)
        clickText(main.window.decorView, "快讯")
        waitUntil("the failure row") { "重试" in texts(main) }
        server = BackendStub.start(port)
        clickText(main.window.decorView, "重试")
        waitUntil("flash news") { first in texts(main) }

        val list = find(main.window.decorView) { it is RecyclerView && it.isShown } as RecyclerView
        // Scrolls on every pass so each newly loaded page pulls in the next, until the adapter
        // holds all 60 items.
        waitUntil("all pages") { list.scrollToPosition(list.adapter!!.itemCount - 1); list.adapter!!.itemCount == 60 }
        waitUntil("the last item") { "【瑞波币】期货未平仓合约攀升" in texts(list) }
    }

    /** The feed's own search icon (the home tab's hidden one has the same id). */
    private fun openSearch(main: Activity): Activity {
        find(main.window.decorView) { it.id == R.id.iv_search && it.isShown }!!.performClick()
        // The click asks the app to start the search screen, and startNext launches that intent.
        return startNext()
    }

    @Test
    fun searchFromTheFeedListsTheMatchingItems() {
        val main = openFeed()
        val search = openSearch(main)
        search.findViewById<EditText>(R.id.et_search)!!.setText("狗狗币")
        clickText(search.window.decorView, "搜索")
        val list = search.findViewById<RecyclerView>(R.id.recyclerView)!!
        waitUntil("results") { list.adapter!!.itemCount > 0 }
        // Exactly 7 items match "狗狗币".
        assertEquals(7, list.adapter!!.itemCount)
        // Keeps only texts starting with "【", which drops the content and time texts from the
        // check.
        val headlines = texts(list).filter { it.startsWith("【") }
        assertTrue(headlines.isNotEmpty() && headlines.all { it.startsWith("【狗狗币】") })
        row(search, "【狗狗币】交易所净流出扩大").findViewById<View>(R.id.title)!!.performClick()
        waitUntil("expanded") { shown(row(search, "【狗狗币】交易所净流出扩大"), R.id.title_1) }

        // A term with no matches leaves none of the earlier results.
        search.findViewById<EditText>(R.id.et_search)!!.setText("没有这样的快讯")
        clickText(search.window.decorView, "搜索")
        waitUntil("no rows") { list.adapter!!.itemCount == 0 }
    }

    @Test
    fun searchNeedsAKeywordAndRunsFromTheKeyboardToo() {
        val main = openFeed()
        val search = openSearch(main)
        val field = search.findViewById<EditText>(R.id.et_search)!!
        val list = search.findViewById<RecyclerView>(R.id.recyclerView)!!
        field.setText("   ")
        clickText(search.window.decorView, "搜索")
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast())
        field.setText("莱特币")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil("results") { list.adapter!!.itemCount > 0 }
        assertTrue(texts(list).filter { it.startsWith("【") }.all { it.startsWith("【莱特币】") })
        // Granted here so that copying the link skips the permission request.
        shadowOf(app).grantPermissions(*storage)
        pick(openSheet(search, "【莱特币】社区通过升级提案"), "复制链接")
        // The 莱特币 item's link is the server base plus article/3003, the same pattern as
        // article/3001 for the first item.
        assertEquals(server.baseUrl() + "article/3003", clipboard())
    }

    /** Taps an item's 分享 and returns the sheet. */
    private fun openSheet(a: Activity, headline: String = first): View {
        find(row(a, headline)) { it is TextView && it.text.toString() == "分享" }!!.performClick()
        waitUntil("share sheet") { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    private fun channels(sheet: View) = texts(sheet.findViewById<GridView>(R.id.gv_view)!!)

    private fun pick(sheet: View, channel: String) {
        val grid = sheet.findViewById<GridView>(R.id.gv_view)!!
        val cell = find(grid) { it is TextView && it.text.toString() == channel }!!
        val position = grid.getPositionForView(cell)
        grid.performItemClick(cell, position, position.toLong())
        // A wait whose condition is always true idles the main looper exactly once, running the
        // work the click posted.
        waitUntil("picked") { true }
    }

    /**
     * Null when nothing has been copied, which the denial test relies on.
     */
    private fun clipboard() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

    @Test
    fun shareSheetCopiesTheLinkAndSendsAnSms() {
        shadowOf(app).grantPermissions(*storage)
        val main = openFeed()
        val link = server.baseUrl() + "article/3001"
        pick(openSheet(main), "复制链接")
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        assertEquals(link, clipboard())
        // Copying the link also closes the sheet.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        pick(openSheet(main), "短信")
        // nextStartedActivity removes the intent it returns. The SMS body is the content, two
        // spaces, then the link.
        val sms = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto:", sms.dataString)
        assertEquals("$content  $link", sms.getStringExtra("sms_body"))
    }

    @Test
    fun deniedStoragePermissionOffersTheSettingsInstead() {
        // With storage denied, picking "复制链接" starts the system permission request for a result
        // instead of copying.
        shadowOf(app).denyPermissions(*storage)
        val main = openFeed()
        pick(openSheet(main), "复制链接")
        // The system asks; the user refuses.
        val ask = shadowOf(main).nextStartedActivityForResult
        // Delivers the permission answer the system would return, with both permissions denied.
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, storage)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED)))
        // Cleared so that the later nextStartedActivity can only be the settings intent.
        shadowOf(app).clearNextStartedActivities()
        // Waits first for any showing dialog, then for the settings message to appear in it.
        waitUntil("a dialog") { ShadowDialog.getLatestDialog().isShowing }
        val dialog = ShadowDialog.getLatestDialog()
        waitUntil("settings dialog") { "需要在系统设置中打开存储权限" in texts(dialog.window!!.decorView) }
        assertEquals(null, clipboard())
        clickText(dialog.window!!.decorView, "设置")
        waitUntil("settings") { shadowOf(app).peekNextStartedActivity() != null }
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)
    }

    @Test
    fun installedAppsAddTheirChannelsAndGetTheShare() {
        val main = openFeed()
        val sheet = openSheet(main)
        // With no messaging apps installed, only these four fixed channels appear.
        assertEquals(listOf("短信", "邮件", "生成图片", "复制链接"), channels(sheet))
        clickText(sheet, "取消")
        waitUntil("sheet closed") { !ShadowDialog.getLatestDialog().isShowing }

        // Installing these three packages adds "微信", "朋友圈", "QQ" and "微博" ahead of the fixed four.
        for (pkg in listOf("com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"))
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg })
        shadowOf(app).grantPermissions(*storage)
        val again = openSheet(main)
        assertEquals(listOf("微信", "朋友圈", "QQ", "微博", "短信", "邮件", "生成图片", "复制链接"), channels(again))
        pick(again, "微信")
        // Picking "微信" starts an activity in com.tencent.mm whose EXTRA_TEXT is the headline,
        // content and link joined by newlines.
        val wx = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", wx.component!!.packageName)
        assertEquals("$first\n$content\n${server.baseUrl()}article/3001", wx.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun shareAsImageShowsTheCardAndSavesIt() {
        shadowOf(app).grantPermissions(*storage)
        val main = openFeed()
        // The row's time is read before sharing so it can be compared with the card.
        val time = row(main, first).findViewById<TextView>(R.id.time)!!.text.toString()
        pick(openSheet(main), "生成图片")
        val card = startNext()
        assertEquals(first, card.findViewById<TextView>(R.id.tv_share_title)!!.text.toString())
        // Only the first digits-dash-digits-dash-digits group is rewritten to "$1年$2月$3日", so the
        // card shows the same date with 年, 月 and 日 in place of the dashes and the time unchanged.
        assertEquals(time.replaceFirst(Regex("(\\d+)-(\\d+)-(\\d+)"), "$1年$2月$3日"), card.findViewById<TextView>(R.id.tv_share_time)!!.text.toString())

        clickText(card.window.decorView, "保存")
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast())
        // Saving writes into a "bitpush" folder on external storage, and the `!!` fails if that
        // folder does not exist.
        val saved = File(Environment.getExternalStorageDirectory(), "bitpush").listFiles()!!
        // The file name is digits followed by "bitpush_image.jpg", and the file must not be empty.
        assertTrue(saved.any { it.name.matches(Regex("\\d+bitpush_image\\.jpg")) && it.length() > 0 })

        clickText(card.window.decorView, "复制链接")
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        assertEquals(server.baseUrl() + "article/3001", clipboard())

        clickText(card.window.decorView, "QQ")
        // The card's QQ button records a OnekeyShare request with the same headline, content and
        // link as the row.
        val qq = OnekeyShare.shown.last()
        assertEquals(listOf(first, content, server.baseUrl() + "article/3001"), listOf(qq.title, qq.text, qq.url))
    }
}
