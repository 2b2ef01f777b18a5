/*
 * Tests the logged-in push centre (TuiSongActivity), tag and coin pickers, and the message centre
 * end to end against the backend stub. UI steps go through helpers that find visible text and
 * climb to the clickable view or list row, send finger drags to the RangeSeekBar thresholds and
 * the refresh pane, and read the newest dialog after idling the looper. Outcomes are checked both
 * on screen and by querying the stub directly with the demo user's UserCache id and token:
 * follows() and thresholds() for channels and coin alerts, serverTags() for tags. Waits that
 * depend on delayed work use waitRunning(), which advances the main looper 50 ms per poll.
 */
package com.brinotia.bitpush

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brinotia.bitpush.activity.CommonActivity
import com.brinotia.bitpush.activity.MainActivity
import com.brinotia.bitpush.activity.TuiSongActivity
import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.util.TripleDES
import com.brinotia.bitpush.vo.UserCache
import com.jaygoo.widget.RangeSeekBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The logged-in Me menu's push area: push subscriptions (channels, coin alerts, tags, VIP line), adding
 * tags, subscribing coins with thresholds (ZixuanActivity fromType 0) and the message centre (push
 * records). The tag, VIP and message requests go out as TripleDES `__encrypt`, so they also carry the
 * encryption round trip through the backend stand-in.
 */
class PushCentreTest : AppTest() {

    /**
     * Only a shown TextView with exactly this text counts; the error message lists the texts on
     * screen.
     */
    private fun shown(root: View, text: String) = find(root) { it is TextView && it.isShown && it.text.toString() == text }
            ?: throw AssertionError("no \"$text\" on screen: ${texts(root)}")

    /** Taps what shows [text]: the nearest clickable view around it (a list row, a tag). */
    private fun tap(root: View, text: String) {
        // Climbs from the text until a view has a click listener; if none up to the root does, the
        // cast yields null and !! fails.
        var v: View? = shown(root, text)
        while (!v!!.hasOnClickListeners()) v = v.parent as? View
        v.performClick()
    }

    /** The list row that shows [text]. */
    private fun row(root: View, text: String): View {
        // Climbs until the parent is the RecyclerView, giving the row view.
        var v = shown(root, text)
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /** A finger drag over [v] from (x0, y0) to (x1, y1). */
    private fun drag(v: View, x0: Float, x1: Float, y0: Float, y1: Float) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0))
        // Ten MOVE events at evenly spaced points, 10 ms apart, e.g. x0 0 to x1 200 gives x 20, 40
        // … 200; the UP follows at 120 ms. Mind the argument order: both x values come before both
        // y values.
        for (i in 1..10) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0))
    }

    /** Waits while the clock runs too (SmartRefresh's auto refresh, the channel debounce). */
    private fun waitRunning(what: String, done: () -> Boolean) = waitUntil(what) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); done() }

    private fun dialog(): View {
        // Idling first lets a dialog that was just requested be shown before it is looked up.
        ShadowLooper.idleMainLooper()
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    /** What the server holds for the demo user: its user_followdata and its tags. */
    private fun follows() = BitpushApi.create().guanzhu(hashMapOf("m" to "user_followdata", "post" to "1",
            "uid" to UserCache.id_cache, "token" to UserCache.token_cache)).execute().body()!!.data!!

    /**
     * Formats each followed coin as "abbreviation down/up", e.g. "BTC -5.0/5.0".
     */
    private fun thresholds() = follows().coins.map { "${it.abbreviation} ${it.chg_down}/${it.chg_up}" }

    /**
     * The tag request takes one TripleDES-encrypted JSON string with m, uid and token.
     */
    private fun serverTags() = BitpushApi.create().getusertags(TripleDES.encrypt("{\"m\":\"getusertags\"," +
            "\"uid\":\"${UserCache.id_cache}\",\"token\":\"${UserCache.token_cache}\"}")).execute().body()!!.data!!.toList()

    /**
     * Logs in, opens the Me tab, taps the menu row and returns the activity that it starts.
     */
    private fun fromMeMenu(item: String): Activity {
        loginAsDemo()
        val main = launch(MainActivity::class.java)
        clickText(main.window.decorView, "我的")
        waitUntil("the Me menu") { texts(main).contains(item) }
        tap(main.window.decorView, item)
        return startNext()
    }

    /** TuiSongActivity as the Me menu starts it (no extras), once its coins and tags are shown. */
    private fun openPushCentre(): Activity {
        loginAsDemo()
        val a = launch(TuiSongActivity::class.java)
        waitUntil("coins and tags") { texts(a).containsAll(listOf("BTC", "ETH", "区块链")) }
        return a
    }

    /** Drags the BTC alert's down thumb up as far as it goes: members may come to 1 % of zero, others 2 %. */
    private fun dragBtcDownAlertToZero(a: Activity, down: String) {
        tap(a.window.decorView, "BTC")
        // Tapping BTC opens the threshold dialog, which holds the range bar.
        val bar = find(dialog()) { it is RangeSeekBar }!!
        // Drags along the bar's middle from its left edge to its full width.
        drag(bar, 0f, bar.width.toFloat(), bar.height / 2f, bar.height / 2f)
        clickText(dialog(), "确定")
        // The new down value must reach the stub with up still at 5.0, and the coin row must show
        // the same pair.
        waitUntil("the new thresholds") { thresholds().contains("BTC $down/5.0") }
        assertTrue(texts(a).contains("↓$down% ↑5.0%"))
    }

    @Test
    fun channelsAlertsCoinsAndTags() {
        val a = fromMeMenu("推送订阅")
        waitUntil("the push centre") { texts(a).containsAll(listOf("行业", "BTC", "↓-5.0% ↑5.0%", "ETH", "比特币", "区块链")) }
        // The VIP line is hidden for the demo user until the stub makes it VIP.
        assertFalse(a.findViewById<View>(R.id.tv_vip).isShown)

        tap(a.window.decorView, "深度")
        // Tapping 深度 follows category 4; waitRunning lets the delayed follow request go out.
        waitRunning("the channel follow") { follows().category.single { it.category_id == "4" }.isSelected }

        // A locale with a decimal comma.
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        // The value must still arrive and show with a decimal point under a decimal-comma locale;
        // finally restores the default locale so the other tests are unaffected.
        try { dragBtcDownAlertToZero(a, "-2.0") } finally { Locale.setDefault(locale) }

        // ETH's icon asks to unsubscribe; confirming removes it from the screen and from the stub,
        // leaving only BTC's thresholds.
        row(a.window.decorView, "ETH").findViewById<View>(R.id.iv_icon).performClick()
        assertTrue(texts(dialog()).contains("取消订阅\"ETH\""))
        clickText(dialog(), "确定")
        waitUntil("ETH unfollowed") { !texts(a).contains("ETH") && thresholds() == listOf("BTC -2.0/5.0") }

        (shown(a.window.decorView, "比特币").parent as ViewGroup).getChildAt(1).performClick()
        assertTrue(texts(dialog()).contains("是否确认删除比特币标签？"))
        clickText(dialog(), "确定")
        // The tag's delete button is the second child of the tag's container; confirming removes
        // 比特币 on screen and on the stub.
        waitUntil("the tag removed") { !texts(a).contains("比特币") && serverTags() == listOf("区块链") }
    }

    @Test
    fun leavingStopsTheChannelChecks() {
        loginAsDemo()
        val c = Robolectric.buildActivity(TuiSongActivity::class.java).setup()
        waitUntil("the channels") { texts(c.get()).contains("深度") }
        // Destroying the activity must leave no task on the main looper: after 5 s more,
        // nextScheduledTaskTime is ZERO, so the repeating channel check was removed.
        c.pause().stop().destroy()
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test
    fun vipLineShowsExpiryOrExpired() {
        loginAsDemo()
        val exp = 1893456000L
        // State "1" with an expiry makes the demo user a VIP until then.
        server.setVip("demo", "1", exp)
        val c = Robolectric.buildActivity(TuiSongActivity::class.java).setup()
        val vip = c.get().findViewById<TextView>(R.id.tv_vip)
        // The expiry is shown as a yyyy-MM-dd day in the default locale, followed by "到期".
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(exp * 1000))
        waitUntil("the expiry") { vip.isShown && vip.text == day + "到期" && texts(c.get()).contains("BTC") }
        // As a VIP the down threshold can be dragged to -1.0, where the non-VIP test stops at
        // -2.0.
        dragBtcDownAlertToZero(c.get(), "-1.0")
        server.setVip("demo", "2", exp)
        // With state "2" the VIP line is reloaded on resume and reads as expired.
        c.pause().resume()
        waitUntil("expired") { vip.isShown && vip.text == "订阅已失效" }
    }

    /** From the push centre: 安全 and DeFi ticked in TagListActivity, up to its confirmation. */
    private fun pickTags(a: Activity): Activity {
        clickText(a.window.decorView, "添加标签")
        val t = startNext()
        waitRunning("the tag list") { texts(t).contains("安全") }
        tap(t.window.decorView, "安全")
        tap(t.window.decorView, "DeFi")
        // The two new tags join the two the user already has (比特币 and 区块链), so the button counts
        // 4.
        clickText(t.window.decorView, "订阅已选择的4个标签")
        assertTrue(texts(dialog()).contains("是否确认订阅？"))
        return t
    }

    @Test
    fun addTagSubscriptions() {
        val t = pickTags(openPushCentre())
        clickText(dialog(), "确定")
        // Confirming subscribes and closes the tag list.
        waitUntil("subscribed") { t.isFinishing }
        assertEquals("订阅成功", ShadowToast.getTextOfLatestToast())
        // The stub then holds the old tags plus the two picked ones.
        assertEquals(setOf("比特币", "区块链", "安全", "DeFi"), serverTags().toSet())
    }

    /** From the push centre: ETH and USDT ticked in ZixuanActivity, up to the thresholds dialog. */
    private fun pickCoins(a: Activity): Activity {
        clickText(a.window.decorView, "添加币种")
        val z = startNext()
        waitUntil("the coins") { texts(z).containsAll(listOf("ETH", "USDT")) }
        // Ticks both coins in their rows; the button then counts 2.
        for (coin in listOf("ETH", "USDT")) row(z.window.decorView, coin).findViewById<View>(R.id.cb_check).performClick()
        clickText(z.window.decorView, "订阅已选择的2个币种")
        return z
    }

    @Test
    fun subscribeCoinsWithThresholds() {
        val z = pickCoins(openPushCentre())
        val bars = mutableListOf<View>()
        // The predicate never matches, so find only walks the dialog, collecting each RangeSeekBar
        // on the way.
        find(dialog()) { if (it is RangeSeekBar) bars.add(it); false }
        assertEquals(listOf("ETH", "USDT"), texts(dialog()).filter { it == "ETH" || it == "USDT" })
        val w = bars[1].width.toFloat()
        // Drags the second bar (USDT) from 60 % of its width to its right end, raising its up
        // threshold.
        drag(bars[1], w * 0.6f, w, 10f, 10f)
        clickText(dialog(), "确定")
        waitUntil("subscribed") { z.isFinishing }
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast())
        // BTC keeps its earlier thresholds, ETH gets -10.0/10.0 as left untouched, and USDT gets
        // the raised up value 50.0.
        assertEquals(listOf("BTC -5.0/5.0", "ETH -10.0/10.0", "USDT -10.0/50.0"), thresholds())
    }

    @Test
    fun coinUntickedAfterACancelledConfirmationIsNotSubscribed() {
        val z = pickCoins(openPushCentre())
        // Cancelling keeps the picker open with both coins still ticked.
        clickText(dialog(), "取消")
        row(z.window.decorView, "USDT").findViewById<View>(R.id.cb_check).performClick()
        clickText(z.window.decorView, "订阅已选择的1个币种")
        clickText(dialog(), "确定")
        waitUntil("subscribed") { z.isFinishing }
        // Only ETH is subscribed; the USDT unticked after cancelling is not sent.
        assertEquals(listOf("BTC -5.0/5.0", "ETH -10.0/10.0"), thresholds())
    }

    /**
     * An HTTP error on the tag request, then with the server gone the follow's NetworkState (a Listing1)
     * and the tag request's failure, are toasted.
     */
    @Test
    fun failuresAreToasted() {
        val a = openPushCentre()
        val z = pickCoins(a)
        // Keeps the coin dialog's view so that it can be confirmed later, after the tag picker has
        // opened its own dialog.
        val coins = dialog()
        val t = pickTags(a)
        // No new locator is swapped in here; the tag request is expected to reach the failing
        // down/ path.
        System.setProperty("bitpush.baseUrl", server.baseUrl() + "down/")
        clickText(dialog(), "确定")
        waitUntil("the tag HTTP error") { ShadowToast.getTextOfLatestToast() == "网络环境较差，请稍后重试" }
        clickText(t.window.decorView, "订阅已选择的4个标签")
        val tags = dialog()
        // Clears the toast record so that the waits below only see toasts shown after the server
        // goes down.
        ShadowToast.reset()
        server.stop()
        clickText(coins, "确定")
        // The follow failure's toast carries the connection error text, which names the local
        // host.
        waitUntil("the follow failure") { ShadowToast.getTextOfLatestToast()?.contains("127.0.0.1") == true }
        clickText(tags, "确定")
        waitUntil("the tag failure") { ShadowToast.getTextOfLatestToast() == "网络环境较差，请稍后重试" }
        // Neither picker closes after a failure, so the user can try again.
        assertFalse(z.isFinishing || t.isFinishing)
    }

    @Test
    fun messageCentre() {
        val a = fromMeMenu("消息中心")
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        // The first page of push records brings 20 rows; waitRunning lets the auto refresh run.
        waitRunning("the first page") { list.adapter!!.itemCount == 20 }
        assertTrue(texts(list).containsAll(listOf("比特币", "NFT")))
        val pane = a.findViewById<View>(R.id.refreshLayout)
        // Drags up over the pane, from 90 % to 10 % of its height, on each poll until the second
        // page adds 5 rows.
        waitRunning("the second page") { drag(pane, 100f, 100f, pane.height * 0.9f, pane.height * 0.1f); list.adapter!!.itemCount == 25 }

        // The footer closes and the list settles before rows are compared.
        waitRunning("the list to settle") { (pane as SmartRefreshLayout).state == RefreshState.None && list.scrollState == RecyclerView.SCROLL_STATE_IDLE }

        // Grey is the title colour of records that have been read.
        val grey = Color.parseColor("#999999")
        // Title colour of each row on screen, by its position in the list.
        fun colours() = ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS).let {
            (0 until list.childCount).map { list.getChildAt(it) }
                    .associate { list.getChildAdapterPosition(it) to it.findViewById<TextView>(R.id.title).currentTextColor }
        }
        // No record is shown as read at first.
        assertFalse(colours().containsValue(grey))
        val row = list.getChildAt(0)
        val position = list.getChildAdapterPosition(row)
        // Tapping a record opens CommonActivity with its title and an article URL on the stub.
        row.performClick()
        val open = shadowOf(app).nextStartedActivity
        assertEquals(CommonActivity::class.java.name, open.component!!.className)
        assertEquals(row.findViewById<TextView>(R.id.title).text.toString(), open.getStringExtra("title"))
        assertTrue(open.getStringExtra("url")!!.startsWith(server.baseUrl() + "article/"))
        // Only the opened record turns grey.
        assertEquals(grey, colours()[position])
        assertTrue(colours().filterKeys { it != position }.values.none { it == grey })
        // "全部已读" turns every shown title grey.
        clickText(a.window.decorView, "全部已读")
        assertTrue(colours().values.all { it == grey })
    }
}
