/*
 * Drives MainActivity's home tab through Robolectric against the backend stub and checks the
 * category tabs, the headline feed, other category and calendar lists, and their error rows. Most
 * tests start with home(), which waits for the five tabs, then take the visible page via
 * shownPage() and wait on rows() or row() as the list fills asynchronously. Row counts follow the
 * paged loads: 21 after the first page, 41 after scrolling to the end, and so on. Tests that need
 * a different backend set the bitpush.baseUrl property or stop the stub, and then swap in a new
 * DefaultServiceLocator before launching again.
 */
package com.brinotia.bitpush

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.provider.CalendarContract
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentActivity
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.brinotia.bitpush.activity.CommonActivity
import com.brinotia.bitpush.activity.MainActivity
import com.brinotia.bitpush.server.BackendStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class HomeTest : AppTest() {
    /**
     * Expected tab titles in tab order; the database check expects each one stored under its
     * 1-based position, e.g. index 0 as "1" + "头条".
     */
    private val names = listOf("头条", "要闻", "日历", "深度", "行业")

    /**
     * Tabs are filled after the category request completes, so callers may only look at the tabs
     * once this wait has seen all five.
     */
    private fun home(): Activity = launch(MainActivity::class.java).also { main ->
        waitUntil("category tabs") { main.findViewById<TabLayout>(R.id.tab)!!.tabCount == 5 }
    }

    /** The home tab page the user is looking at. */
    private fun shownPage(main: Activity): View = (main as FragmentActivity).supportFragmentManager
            .findFragmentByTag("tab0")!!.childFragmentManager.fragments.single { it.userVisibleHint }.view!!

    /**
     * A TabLayout's first child is the strip that holds one view per tab, so index picks the tab
     * view itself, and clicking it selects that tab as a user tap would.
     */
    private fun selectTab(main: Activity, index: Int) =
            ((main.findViewById<TabLayout>(R.id.tab)!!.getChildAt(0) as ViewGroup).getChildAt(index)).performClick()

    private fun list(page: View) = page.findViewById<RecyclerView>(R.id.recyclerView)!!

    private fun rows(page: View) = list(page).adapter!!.itemCount

    private fun scrollToEnd(page: View) {
        val scroll = page.findViewById<NestedScrollView>(R.id.mNestedScrollView)!!
        // Scrolls to the last position the content allows: child height minus viewport height,
        // e.g. 3000 - 800 = 2200, which is what triggers the next page load.
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight)
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so this fails
     * through !! when asked for a row that is off screen.
     */
    private fun row(page: View, i: Int) = texts(list(page).findViewHolderForAdapterPosition(i)!!.itemView)

    @Test
    fun categoryTabsComeFromServerAndStayCached() {
        val main = home()
        val tabs = main.findViewById<TabLayout>(R.id.tab)!!
        assertEquals(names, (0 until 5).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(TabLayout.MODE_FIXED, tabs.tabMode)
        // Reads the stored categories straight from the app's database file, opened read-only so
        // the app's own connection is not disturbed; the column name is used as the schema spells
        // it.
        val saved = SQLiteDatabase.openDatabase(app.getDatabasePath("BitpushDb.db").path, null, SQLiteDatabase.OPEN_READONLY).use {
            it.rawQuery("SELECT catgory_id, name FROM categories ORDER BY catgory_id", null)
                    .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) + c.getString(1) else null }.toList() }
        }
        // Each id is concatenated with its name, so the rows must read "1头条", "2要闻" … "5行业" in id
        // order.
        assertEquals(names.mapIndexed { i, n -> "${i + 1}$n" }, saved)

        // Offline, a fresh start builds the tabs from the table.
        server.stop()
        ServiceLocator.swap(DefaultServiceLocator(app, false))
        val tabsAgain = home().findViewById<TabLayout>(R.id.tab)!!
        assertEquals(names, (0 until 5).map { tabsAgain.getTabAt(it)!!.text.toString() })
    }

    @Test
    fun headlineFeedShowsArticlesBannerAndAdAndLoadsMore() {
        val main = home()
        val page = shownPage(main)
        waitUntil("headlines") { rows(page) == 21 }
        assertEquals("比特币价格突破关键阻力位", row(page, 0)[0])
        // The second text of an article row is the author, three spaces, then a yyyy-MM-dd HH:mm
        // time.
        assertTrue(row(page, 0)[1].matches(Regex("本站编辑 {3}\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")))
        val caption = page.findViewById<TextView>(R.id.bp_tv_text)!!
        assertEquals("焦点 | 比特币价格突破关键阻力位", caption.text.toString())
        // Moves the main looper's clock forward so the banner's delayed switch to its next item
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4600))
        waitUntil("next banner") { caption.text.toString() == "焦点 | 以太坊链上活跃地址创新高" }

        val ad = page.findViewById<ImageView>(R.id.iv_banner_ads)!!
        waitUntil("ad") { ad.isShown }
        ad.performClick()
        // The ad's click starts an activity whose "url" extra points at the stub's article 1161.
        assertEquals(server.baseUrl() + "article/1161", shadowOf(app).nextStartedActivity.getStringExtra("url"))

        scrollToEnd(page)
        // Each further page adds 20 rows, so 21 becomes 41.
        waitUntil("second page") { rows(page) == 41 }
    }

    @Test
    fun tappingAnArticleOpensItsPage() {
        val page = shownPage(home())
        waitUntil("headlines") { rows(page) > 1 }
        list(page).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val article = startNext()
        assertTrue(article is CommonActivity)
        // The article opens in CommonActivity, whose WebView loads the stub's page for article
        // 1001, the first headline.
        assertEquals(server.baseUrl() + "article/1001", shadowOf(article.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertTrue(texts(article).containsAll(listOf("比特币价格突破关键阻力位", "分享")))
    }

    @Test
    fun otherCategoryAndCalendarRows() {
        val main = home()
        selectTab(main, 1)
        val news = shownPage(main)
        waitUntil("要闻") { rows(news) > 20 }
        assertEquals("以太坊链上活跃地址创新高", row(news, 0)[0])
        assertTrue(row(news, 0)[1].startsWith("本站编辑   "))
        // Only calendar rows offer "添加提醒", so the news page must show none.
        assertFalse(texts(news).contains("添加提醒"))

        selectTab(main, 2)
        val calendar = shownPage(main)
        waitUntil("日历") { rows(calendar) > 20 }
        val first = row(calendar, 0)
        assertEquals("美国CPI数据公布", first[0])
        assertTrue(first[1].matches(Regex("北京时间 .* · 重要性 ★★★")))
        // Calendar rows show the title, the time-and-importance line, then the reminder button as
        // their fourth text.
        assertEquals("添加提醒", first[3])
        clickText(list(calendar).findViewHolderForAdapterPosition(0)!!.itemView, "添加提醒")
        // The reminder goes out as an ACTION_INSERT intent on the calendar provider's events URI,
        // carrying the event title.
        val insert = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, insert.action)
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.data)
        assertEquals("美国CPI数据公布", insert.getStringExtra(CalendarContract.Events.TITLE))
        // Only the tapped row switches to "已添加"; row 1 keeps its button, so the added state is
        // kept per row.
        waitUntil("added") { row(calendar, 0).contains("已添加") }
        assertFalse(row(calendar, 0).contains("添加提醒"))
        assertTrue(row(calendar, 1).contains("添加提醒"))
    }

    @Test
    fun firstPageAnsweredWithHttpErrorShowsRetryRow() {
        // This first launch, with the stub still reachable, stores the categories, so the later
        // launch against the failing path can still build the five tabs that home() waits for.
        home()
        System.setProperty("bitpush.baseUrl", server.baseUrl() + "down/")
        ServiceLocator.swap(DefaultServiceLocator(app, false))
        val page = shownPage(home())
        waitUntil("error row") { texts(page).contains("重试") }
        assertTrue(texts(page).contains("error code: 405"))
    }

    @Test
    fun failedPageShowsRetryRowAndListEndsOnNullCursor() {
        val page = shownPage(home())
        waitUntil("headlines") { rows(page) == 21 }
        scrollToEnd(page)
        waitUntil("second page") { rows(page) == 41 }
        val port = server.port()
        server.stop()
        scrollToEnd(page)
        waitUntil("error row") { texts(page).contains("重试") }
        // With the stub stopped, the connection error text (which names the local host) is shown
        // in the row at position 40, right after the 40 loaded rows.
        assertTrue(row(page, 40)[0].contains("127.0.0.1"))
        // The stub restarts on its old port so that the base URL the app already holds reaches it
        // again.
        server = BackendStub.start(port)
        clickText(page, "重试")
        // Retry reloads the page that failed, adding its 20 rows (41 to 61) and removing the error
        // row.
        waitUntil("the failed page again") { rows(page) == 61 }
        assertFalse(texts(page).contains("重试"))
        scrollToEnd(page)
        // The last page holds only 5 rows, so 61 becomes 66.
        waitUntil("last page") { rows(page) == 66 }
        // A null cursor ends the list: scrolling on asks for nothing more.
        scrollToEnd(page)
        // Real time lets a load off the main thread return, if one was started, before the looper
        // is drained and the count is checked.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(66, rows(page))
    }
}
