/*
 * Exercises the 行情 tab against the backend stub: the SmartTable of quotes with its colours, paging
 * and refresh, the watchlist (自选) kept in UserCache.coins_cache, the coin editor and picker, and
 * coin search. SmartTable draws its cells instead of holding views, so the tests read it through
 * drawn(), which records every drawText call, and reach cells through tapCell() and drag(), which
 * send raw touch events. Lists built on RecyclerView are read through row(), which climbs from a
 * visible text to its list row. Waits go through waitFor(), which advances the main looper by 100
 * ms on each poll so that delayed refreshes can run. In these tests coin ids 1, 2 and 3 stand for
 * BTC, ETH and USDT.
 */
package com.brinotia.bitpush

import android.arch.paging.PagedListAdapter
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.bin.david.form.core.SmartTable
import com.brinotia.bitpush.activity.AddAndEditActivity
import com.brinotia.bitpush.activity.BpLoginAccountActivity
import com.brinotia.bitpush.activity.CommonActivity
import com.brinotia.bitpush.activity.MainActivity
import com.brinotia.bitpush.activity.ZixuanActivity
import com.brinotia.bitpush.activity.ZixuanSearchActivity
import com.brinotia.bitpush.fragment.FragmentZixuan
import com.brinotia.bitpush.fragment.MarketPriceFragment
import com.brinotia.bitpush.fragment.MarketPriceZixuanFragment
import com.brinotia.bitpush.fragment.MyZixuanListFragment
import com.brinotia.bitpush.vo.MarketCoin
import com.brinotia.bitpush.vo.MarketPrice
import com.brinotia.bitpush.vo.UserCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class MarketTest : AppTest() {

    /** MainActivity on its 行情 tab, page 1 (自选) chosen when [watchlist]. */
    private fun marketTab(watchlist: Boolean = false) = Robolectric.buildActivity(MainActivity::class.java).setup().also {
        // setup() has already taken the activity to resumed; the click then switches to the market
        // tab, and idling lets the fragment transaction run.
        clickText(it.get().window.decorView, "行情")
        shadowOf(Looper.getMainLooper()).idle()
        // The watchlist page is a second tab inside the market tab, chosen by its title.
        if (watchlist) tab(it.get().window.decorView, "自选")
    }

    /** Taps a TabLayout tab by its title. */
    private fun tab(root: View, title: String) {
        (find(root) { it is TextView && it.text.trim() == title }!!.parent as View).performClick()
        // Idling runs the tab switch before the caller looks for the page.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The page may be a direct fragment or a child of one (the market tab holds its own pager), so
     * both levels are searched; first() throws if no fragment of cls is found.
     */
    private fun page(cls: Class<*>, fragments: List<Fragment>): View =
            fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }.first { cls.isInstance(it) }.view!!

    private fun page(main: MainActivity, cls: Class<*>) = page(cls, main.supportFragmentManager.fragments)

    @Suppress("UNCHECKED_CAST")
    private fun table(page: View) = find(page) { it is SmartTable<*> } as SmartTable<MarketPrice>

    /**
     * Counts the table's data rows, or 0 before any data has been set.
     */
    private fun rows(t: SmartTable<MarketPrice>) = t.tableData?.t?.size ?: 0

    /** Waits while letting time pass, for delayed refreshes and animations. */
    private fun waitFor(what: String, done: () -> Boolean) =
            waitUntil(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

    /**
     * Resolves a colour resource to the ARGB value that paints carry, so it can be compared with
     * paint.color.
     */
    private fun color(id: Int) = ContextCompat.getColor(app, id)

    /** Texts the table draws on screen, with their colours. */
    private fun drawn(t: View): List<Pair<String, Int>> {
        // Collects text and paint colour in draw order, which follows the table's rows and
        // columns.
        val out = mutableListOf<Pair<String, Int>>()
        // A Canvas with no bitmap does nothing for other calls; only drawText(String, …) is
        // overridden, so text drawn through other overloads is not recorded.
        t.draw(object : Canvas() {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { out += text to paint.color }
        })
        return out
    }

    /** Coin abbreviations in the rows on screen (the name column draws abbreviation and name in grey). */
    private fun names(t: View) = drawn(t).filter { it.second == color(R.color.c_636363) }.map { it.first }.chunked(2).map { it[0] }

    /** Each 24h change on screen is drawn red when rising, green when falling (names grey, see names()). */
    private fun assertFiguresColoured(t: View) {
        // The 24h change column is told apart from other text by its trailing arrow.
        val figures = drawn(t).filter { it.first.endsWith("↑") || it.first.endsWith("↓") }
        // At least one rising and one falling figure must be on screen, so both colours get
        // checked.
        assertEquals(setOf('↑', '↓'), figures.map { it.first.last() }.toSet())
        // The figure text is the assertion message, so a failure names the value that has the
        // wrong colour.
        figures.forEach { assertEquals(it.first, color(if (it.first.endsWith("↑")) R.color.colorControlActivated else R.color.green), it.second) }
    }

    private fun touch(v: View, action: Int, x: Float, y: Float) = SystemClock.uptimeMillis().let {
        // Down time and event time are both now, with no modifier keys; dispatchTouchEvent sends
        // the event through the table's own touch handling.
        v.dispatchTouchEvent(MotionEvent.obtain(it, it, action, x, y, 0))
    }

    private fun tapCell(t: SmartTable<MarketPrice>, row: Int, col: Int) {
        // The provider gives the on-screen point of a cell as an [x, y] array, which is then
        // pressed and released in place as a tap.
        val p = t.provider.getPointLocation(row, col)
        touch(t, MotionEvent.ACTION_DOWN, p[0].toFloat(), p[1].toFloat())
        touch(t, MotionEvent.ACTION_UP, p[0].toFloat(), p[1].toFloat())
    }

    /** Drags the table's content up by [dy] pixels, past its bottom when dy is large. */
    private fun drag(t: View, dy: Float) {
        touch(t, MotionEvent.ACTION_DOWN, 100f, 400f)
        // Two MOVE steps, to half the distance and then the whole distance, e.g. dy = 1e5 moves
        // the finger from y 400 to -49600 and then -99600, which is well past any content.
        touch(t, MotionEvent.ACTION_MOVE, 100f, 400f - dy / 2)
        touch(t, MotionEvent.ACTION_MOVE, 100f, 400f - dy)
        touch(t, MotionEvent.ACTION_UP, 100f, 400f - dy)
    }

    /** Taps 置顶 or 删除 in the popup of the watchlist row just tapped. */
    private fun popup(label: String) = clickText(shadowOf(app).latestPopupWindow.contentView, label)

    /** The list row showing [title]. */
    private fun row(root: View, title: String): View {
        // Only shown views count, so matching text on hidden pages is ignored; the error message
        // lists what is on screen.
        var v = find(root) { it is TextView && it.isShown && it.text.toString() == title } ?: throw AssertionError("no $title: ${texts(root)}")
        // Climbs until the parent is the RecyclerView, so the result is the row view whose
        // children hold the checkbox and buttons.
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /**
     * Starts the activity that was just requested and checks its exact class.
     */
    private fun next(cls: Class<*>) = startNext().also { assertEquals(cls, it.javaClass) }

    /**
     * The search runs on the 搜索 button, not on typing.
     */
    private fun searchCoins(root: View, word: String) {
        root.findViewById<EditText>(R.id.et_search).setText(word)
        clickText(root, "搜索")
    }

    /**
     * Calls the listener SwipeRefreshLayout calls once a pull has gone far enough: it does so as the
     * spinner's view animation ends, which Robolectric never ends.
     */
    private fun pull(swipe: SwipeRefreshLayout) =
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                    .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    /** Pulls a coin list down until it refreshes; the coins of the reloaded list. */
    private fun pullToRefresh(root: View): List<String> {
        // The adapter is read before the pull so that the check below can see when a new PagedList
        // replaces the old one.
        val adapter = root.findViewById<RecyclerView>(R.id.recyclerView).adapter as PagedListAdapter<*, *>
        val before = adapter.currentList
        // Reads the private mListener field by name; if the support library named it differently,
        // getDeclaredField would throw NoSuchFieldException.
        pull(root.findViewById(R.id.swipeRefresh))
        // While the new list is diffed the adapter holds an immutable snapshot of the old one.
        waitFor("the refreshed list") { adapter.currentList.let { it !== before && !it!!.isImmutable } }
        // Returns the abbreviations of every item in the new list, not only the rows on screen.
        return adapter.currentList!!.map { (it as MarketCoin).abbreviation }
    }

    @Test
    fun quotesTableColoursRowsOpensCoinsAndLoadsMoreAtItsBottomUntilTheEnd() {
        val main = marketTab().get()
        val t = table(page(main, MarketPriceFragment::class.java))
        // The first quotes load brings 100 rows.
        waitFor("quotes") { rows(t) == 100 }
        // Each row draws its abbreviation and its name in grey, so the grey texts come in pairs
        // such as [abbr1, name1, abbr2, name2], and chunked(2) keeps the first of each: [abbr1,
        // abbr2].
        assertEquals(listOf("BTC", "ETH", "USDT"), names(t).take(3))
        assertFiguresColoured(t)
        tapCell(t, 0, 0)
        // Cell (0, 0) is BTC's row and opens CommonActivity on the stub's page for coin 1.
        assertEquals(server.baseUrl() + "coin/1", next(CommonActivity::class.java).intent.getStringExtra("url"))

        val loading = page(main, MarketPriceFragment::class.java).findViewById<View>(R.id.il_loading)
        drag(t, 1e5f)
        // Dragging past the bottom loads 30 more quotes, 100 to 130, and the last row is coin 130.
        waitFor("the next quotes") { rows(t) == 130 }
        assertEquals("130", t.tableData.t.last().coin.id)
        drag(t, 1e5f)
        // A further drag at the end still shows the loading view, which then hides while the row
        // count stays at 130, so an empty page ends the list.
        assertEquals(View.VISIBLE, loading.visibility)
        waitFor("the end") { loading.visibility == View.GONE }
        assertEquals(130, rows(t))
    }

    @Test
    fun marketLoadMoreThatFailsCanBeTriedAgain() {
        val main = marketTab().get()
        val t = table(page(main, MarketPriceFragment::class.java))
        waitFor("quotes") { rows(t) == 100 }
        val loading = page(main, MarketPriceFragment::class.java).findViewById<View>(R.id.il_loading)
        server.stop()
        drag(t, 1e5f)
        // The failed load hides the loading view instead of leaving it up.
        waitFor("the failure") { loading.visibility == View.GONE }
        drag(t, 1e5f)
        // The next drag shows the loading view again, so the failure does not block further
        // attempts.
        assertEquals(View.VISIBLE, loading.visibility)
    }

    @Test
    fun quotesPullToRefreshThatFailsEndsTheSpinner() {
        val main = marketTab().get()
        val p = page(main, MarketPriceFragment::class.java)
        val t = table(p)
        waitFor("quotes") { rows(t) == 100 }
        val swipe = p.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        server.stop()
        pull(swipe)
        // isRefreshing is true as soon as the listener has run, before the request answers.
        assertTrue(swipe.isRefreshing)
        waitFor("the failure") { !swipe.isRefreshing }
        drag(t, 1e5f)
        // A failed refresh leaves loading more at the bottom working.
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.il_loading).visibility)
    }

    @Test
    fun watchlistShowsSavedCoinsOnceInOrderPinsAndRemoves() {
        // The cache holds spaces, an empty entry, a duplicate 3 and a trailing comma.
        UserCache.coins_cache = " 3,,1,3 ,2,"
        val main = marketTab(watchlist = true).get()
        val list = page(main, MarketPriceZixuanFragment::class.java)
        val t = table(list)
        waitFor("the watchlist") { rows(t) == 3 }
        assertEquals(listOf("USDT", "BTC", "ETH"), names(t))
        // Loading rewrites the cache trimmed, with empty entries and the repeated 3 dropped,
        // keeping first positions: " 3,,1,3 ,2," becomes "3,1,2", shown as USDT, BTC, ETH.
        assertEquals("3,1,2", UserCache.coins_cache)
        assertFiguresColoured(t)

        // Tapping the name cell of row 2 (ETH) opens the row popup.
        tapCell(t, 2, 1)
        popup("置顶")
        // 置顶 moves ETH's id 2 to the front: "3,1,2" becomes "2,3,1".
        assertEquals("2,3,1", UserCache.coins_cache)
        assertEquals("ETH", names(t)[0])

        tapCell(t, 0, 1)
        popup("删除")
        // Deleting row 0, the pinned ETH, removes id 2 from the cache, leaving "3,1".
        assertEquals("3,1", UserCache.coins_cache)
        assertEquals(listOf("BTC", "USDT"), names(t))
        // Two more deletes of row 0 empty the list.
        repeat(2) { tapCell(t, 0, 1); popup("删除") }
        assertEquals("", UserCache.coins_cache)
        assertTrue(texts(list).contains("暂无自选"))
        // An empty watchlist hides the table and shows the empty text instead.
        assertFalse(t.isShown)
    }

    @Test
    fun watchlistEditorNeedsLoginAddsCoinsAndEditsTheList() {
        val main = marketTab(watchlist = true).get()
        val button = page(main, MarketPriceZixuanFragment::class.java).findViewById<View>(R.id.zixuan_button)
        button.performClick()
        // Before login the watchlist button goes to the login screen instead of the editor.
        next(BpLoginAccountActivity::class.java)
        loginAsDemo()
        // Starts the logged-in user from BTC and ETH on the watchlist.
        UserCache.coins_cache = "1,2"

        button.performClick()
        var editor = next(AddAndEditActivity::class.java) as AddAndEditActivity
        val add = page(FragmentZixuan::class.java, editor.supportFragmentManager.fragments)
        waitFor("coins") { texts(add).contains("USDT") }
        val search = add.findViewById<EditText>(R.id.et_search)
        search.setText("nomatch")
        clickText(add, "搜索")
        // A search for a word that matches nothing leaves no rows.
        waitFor("no coins") { !texts(add).contains("BTC") }
        search.setText("usdt")
        clickText(add, "搜索")
        // The search ignores case: "usdt" finds USDT.
        waitFor("USDT") { texts(add).contains("USDT") }
        row(add, "USDT").findViewById<View>(R.id.cb_check).performClick()
        // The button counts the coins newly ticked (1 here), and pressing it closes the editor and
        // appends the coin: "1,2" becomes "1,2,3".
        clickText(add, "查看已选择的1个币种")
        assertTrue(editor.isFinishing)
        assertEquals("1,2,3", UserCache.coins_cache)

        button.performClick()
        editor = next(AddAndEditActivity::class.java) as AddAndEditActivity
        // The second tab of the editor edits the current watchlist.
        tab(editor.window.decorView, "编辑自选")
        val edit = page(MyZixuanListFragment::class.java, editor.supportFragmentManager.fragments)
        waitFor("my coins") { texts(edit).contains("USDT") }
        row(edit, "BTC").findViewById<View>(R.id.cb_check).performClick()
        // BTC is unticked and USDT is pinned via its tv_top button.
        row(edit, "USDT").findViewById<View>(R.id.tv_top).performClick()
        val list = edit.findViewById<RecyclerView>(R.id.recyclerView)
        val shown = { (0 until list.childCount).map { list.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.title).text.toString() to it.findViewById<CheckBox>(R.id.cb_check).isChecked } }
        // Pinning moves USDT to the top while the untick of BTC is kept.
        waitFor("USDT on top") { shown() == listOf("USDT" to true, "ETH" to true, "BTC" to false) }
        clickText(edit, "保存")
        assertTrue(editor.isFinishing)
        // Saving keeps only the ticked coins, in the shown order: USDT, ETH gives "3,2".
        assertEquals("3,2", UserCache.coins_cache)
    }

    @Test
    fun addingCoinsFromTheMarketTabCountsThemAndPutsThemOnTheWatchlist() {
        val market = marketTab(watchlist = true)
        val list = page(market.get(), MarketPriceZixuanFragment::class.java)
        assertTrue(texts(list).contains("暂无自选"))
        // With the watchlist empty, the add button is shown on the market tab.
        market.get().findViewById<View>(R.id.tv_add).also { assertTrue(it.isShown) }.performClick()
        val pick = next(ZixuanActivity::class.java)
        // The market tab opens the picker with fromType 1.
        assertEquals(1, pick.intent.getIntExtra("fromType", 0))
        val root = pick.window.decorView
        waitFor("coins") { texts(root).contains("USDT") }
        clickText(root, "请选择要查看的币种")
        // Pressing the button with nothing ticked leaves the picker open.
        assertFalse(pick.isFinishing)
        for (coin in listOf("BTC", "ETH", "USDT")) row(root, coin).findViewById<View>(R.id.cb_check).performClick()
        // Ticking USDT again unticks it, so the count reads 2.
        row(root, "USDT").findViewById<View>(R.id.cb_check).performClick()
        clickText(root, "查看已选择的2个币种")
        assertTrue(pick.isFinishing)

        // The watchlist is reloaded on resume, so pausing and resuming the market tab shows the
        // picked coins.
        market.pause().resume()
        val t = table(list)
        waitFor("the watchlist") { rows(t) == 2 }
        assertEquals(listOf("BTC", "ETH"), names(t))
        // Picked coins are stored in the listed order, BTC then ETH: "1,2".
        assertEquals("1,2", UserCache.coins_cache)
    }

    @Test
    fun coinSearchFindsCoinsAndOpensTheirPage() {
        val main = marketTab().get()
        main.findViewById<View>(R.id.iv_hq_search).also { assertTrue(it.isShown) }.performClick()
        val search = next(ZixuanSearchActivity::class.java)
        val root = search.window.decorView
        waitFor("coins") { texts(root).contains("BTC") }
        clickText(root, "搜索")
        // An empty search shows a toast instead of searching.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast())
        root.findViewById<EditText>(R.id.et_search).setText("ether")
        clickText(root, "搜索")
        // "ether" matches ETH but not BTC, so a search can match more than the abbreviation.
        waitFor("results") { !texts(root).contains("BTC") && texts(root).contains("ETH") }
        row(root, "ETH").performClick()
        // Tapping a result opens CommonActivity on the stub's page for coin 2.
        assertEquals(server.baseUrl() + "coin/2", next(CommonActivity::class.java).intent.getStringExtra("url"))

        // A pull to refresh reloads with the search still applied, so BTC does not come back.
        pullToRefresh(root).let { assertTrue(it.contains("ETH") && !it.contains("BTC")) }
        searchCoins(root, "nosuchcoin")
        waitFor("no rows") { !texts(root).contains("ETH") }
    }

    @Test
    fun coinPickerSearchKeepsItsRowsOnRefresh() {
        // The picker is started as the market tab starts it, with fromType 1.
        val root = launch(ZixuanActivity::class.java, Intent(app, ZixuanActivity::class.java).putExtra("fromType", 1)).window.decorView
        waitFor("coins") { texts(root).contains("BTC") }
        searchCoins(root, "ether")
        waitFor("results") { !texts(root).contains("BTC") && texts(root).contains("ETH") }
        pullToRefresh(root).let { assertTrue(it.contains("ETH") && !it.contains("BTC")) }
    }

    @Test
    fun coinListAnsweredWithHttpErrorShowsRetryRow() {
        // Points the API at the stub's down/ path, whose requests fail with HTTP 405, before a new
        // locator is swapped in.
        System.setProperty("bitpush.baseUrl", server.baseUrl() + "down/")
        ServiceLocator.swap(DefaultServiceLocator(app, false))
        val root = launch(ZixuanSearchActivity::class.java).window.decorView
        waitFor("error row") { texts(root).contains("重试") }
        assertTrue(texts(root).contains("error code: 405"))
    }
}
