/*
 * Checks the 我的 (Me) tab of MainActivity logged out and logged in, logging out, and the reaction
 * to an expired session. meTab() builds MainActivity through an ActivityController, so tests can
 * call pause().resume() to make the tab show a login or logout that happened after it was built.
 * Where each tap leads is read from the next intent that Robolectric recorded, through next() or
 * nextStartedActivity directly.
 */
package com.brinotia.bitpush

import android.content.Intent
import android.webkit.WebView
import com.brinotia.bitpush.activity.BpLoginAccountActivity
import com.brinotia.bitpush.activity.CommonActivity
import com.brinotia.bitpush.activity.MainActivity
import com.brinotia.bitpush.activity.TuiSongActivity
import com.brinotia.bitpush.activity.SetActivity
import com.brinotia.bitpush.vo.UserCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The Me tab (profile header, menu, static pages), log out and the forced re-login. */
class MeTabTest : AppTest() {

    /**
     * Builds the activity through a controller so tests can pause and resume it later.
     */
    private fun meTab(): ActivityController<MainActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        clickText(main.get().window.decorView, "我的")
        // Either marker means the tab is drawn: "请登录" when logged out, "退出登录" when logged in.
        waitUntil("Me tab") { "请登录" in texts(main.get()) || "退出登录" in texts(main.get()) }
        return main
    }

    /**
     * Robolectric hands started intents back in start order; component!! fails for an intent with
     * no explicit target.
     */
    private fun next() = shadowOf(app).nextStartedActivity.component!!.className

    @Test
    fun meTabLoggedOutAndLoggedIn() {
        val main = meTab()
        assertTrue("请登录" in texts(main.get()))
        assertFalse("退出登录" in texts(main.get()))
        // Logged out, the header button opens the login screen.
        main.get().findViewById<android.view.View>(R.id.login_button).performClick()
        assertEquals(BpLoginAccountActivity::class.java.name, next())

        loginAsDemo()
        // Resuming makes the tab show the new login.
        main.pause().resume()
        assertTrue(texts(main.get()).containsAll(listOf("演示用户", "推送订阅", "消息中心", "关于我们", "退出登录")))
        main.get().findViewById<android.view.View>(R.id.login_button).performClick()
        // Logged in, the same header button opens SetActivity instead.
        assertEquals(SetActivity::class.java.name, next())
        val about = find(main.get().window.decorView) { it is android.widget.TextView && it.text == "关于我们" }!!
        (about.parent as android.view.View).performClick()
        val page = startNext() as CommonActivity
        assertEquals("https://www.news-portal.example/about", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun logOut() {
        loginAsDemo()
        val main = meTab()
        clickText(main.get().window.decorView, "退出登录")
        assertFalse(UserCache.isLogin_cache)
        // Logging out clears the login flag and opens the login screen.
        assertEquals(BpLoginAccountActivity::class.java.name, next())
        main.pause().resume()
        assertTrue("请登录" in texts(main.get()))
        assertFalse("退出登录" in texts(main.get()))
    }

    @Test
    fun expiredSessionSendsUserToLoginOverMain() {
        loginAsDemo()
        server.expireToken("demo")
        launch(TuiSongActivity::class.java)
        // Once the stub has expired the token, the push centre's requests end the session.
        waitUntil("re-login") { !UserCache.isLogin_cache }
        val login = shadowOf(app).nextStartedActivity
        val main = shadowOf(app).nextStartedActivity
        assertEquals(BpLoginAccountActivity::class.java.name, login.component!!.className)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // Main is started with FLAG_ACTIVITY_CLEAR_TASK and login without it, and login is started
        // first, so login ends up on top of a fresh Main.
        assertTrue(main.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals(0, login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}
