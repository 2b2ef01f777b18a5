/*
 * Drives SearchActivity's article search against the BackendStub server. The tests cover a blank
 * query being refused, paging a long result set, a no-match query emptying the list, a failed
 * first page with retry, and an HTTP error answer. rows reads the adapter's item count, and search
 * submits through the keyboard action rather than the "搜索" button.
 */
package com.brinotia.bitpush

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.brinotia.bitpush.activity.MainActivity
import com.brinotia.bitpush.activity.SearchActivity
import com.brinotia.bitpush.server.BackendStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ArticleSearchTest : AppTest() {
    /**
     * Counts adapter items, not laid-out views, so rows scrolled off screen still count.
     */
    private fun rows(search: Activity) = search.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter!!.itemCount

    private fun search(search: Activity, query: String) = search.findViewById<EditText>(R.id.et_search)!!.run {
        setText(query)
        // IME_ACTION_SEARCH submits as the keyboard's search key would, a separate path from
        // clicking "搜索".
        onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun searchFromHomeTabPagesOnAndRejectsEmptyQuery() {
        val main = launch(MainActivity::class.java)
        main.findViewById<android.view.View>(R.id.iv_search)!!.performClick()
        val search = startNext()
        assertTrue(search is SearchActivity)
        // Whitespace only: the test expects it to be treated as empty, giving the toast and no
        // rows.
        search.findViewById<EditText>(R.id.et_search)!!.setText("   ")
        clickText(search.window.decorView, "搜索")
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast())
        assertEquals(0, rows(search))

        // 28 articles mention the coin: a full first page and 8 on the second.
        search(search, "比特币")
        val list = search.findViewById<RecyclerView>(R.id.recyclerView)!!
        waitUntil("results") { rows(search) > 0 }
        // Scrolling to the last loaded row is what makes the list request the next page.
        list.scrollToPosition(rows(search) - 1)
        waitUntil("second page") { rows(search) == 28 }
        list.scrollToPosition(27)
        // A second scroll and wait are needed because findViewHolderForAdapterPosition returns
        // null until row 27 is laid out.
        waitUntil("last row") { list.findViewHolderForAdapterPosition(27) != null }
        assertEquals("行业 | 比特币价格突破关键阻力位", texts(list.findViewHolderForAdapterPosition(27)!!.itemView)[0])

        // A term with no matches leaves none of the earlier results.
        search(search, "没有这样的文章")
        waitUntil("no rows") { rows(search) == 0 }
    }

    @Test
    fun failedFirstPageShowsErrorAndRetryLoadsIt() {
        val search = launch(SearchActivity::class.java)
        val port = server.port()
        // The port is kept so the server can later be restarted at the same address the app is
        // already pointed at.
        server.stop()
        search(search, "比特币")
        waitUntil("error row") { texts(search).contains("重试") }
        // The error row's text includes the host and port of the failed request.
        assertTrue(texts(search).any { it.contains("127.0.0.1:$port") })
        server = BackendStub.start(port)
        clickText(search.window.decorView, "重试")
        waitUntil("results") { rows(search) >= 20 }
        assertFalse(texts(search).contains("重试"))
    }

    @Test
    fun firstPageAnsweredWithHttpErrorShowsErrorRow() {
        // The appended "down/" path is answered with HTTP 405. A fresh DefaultServiceLocator is
        // swapped in so the app reads the changed baseUrl property.
        System.setProperty("bitpush.baseUrl", server.baseUrl() + "down/")
        ServiceLocator.swap(DefaultServiceLocator(app, false))
        val search = launch(SearchActivity::class.java)
        search(search, "比特币")
        waitUntil("error row") { texts(search).contains("重试") }
        assertTrue(texts(search).contains("error code: 405"))
    }
}
