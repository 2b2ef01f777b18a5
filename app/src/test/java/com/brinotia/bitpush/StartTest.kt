/*
 * Robolectric tests of startup. A first home-screen launch shows a consent dialog on
 * SplashActivity: disagreeing finishes it, and agreeing leads to MainActivity, whose four tabs are
 * then visited; later launches skip the dialog. A bitpush deep link resolves to SplashActivity and
 * ends with an article page over MainActivity. The last test reads back what application startup
 * gave the push, share and sign-in SDK classes. The main looper is paused, so splash delays run
 * only when a test idles.
 */
package com.brinotia.bitpush

import android.app.Notification
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import com.blankj.utilcode.util.SPUtils
import com.brinotia.bitpush.activity.CommonActivity
import com.brinotia.bitpush.activity.MainActivity
import com.brinotia.bitpush.activity.SplashActivity
import com.mob.MobSDK
import com.sina.weibo.sdk.WbSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class StartTest : AppTest() {
    /**
     * Advances the paused main looper by whole seconds and runs the tasks that fall due, so a
     * delay posted by the splash fires only once the test has idled past it.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * The MAIN action with the LAUNCHER category and an explicit SplashActivity class, as a
     * home-screen tap would send.
     */
    private fun launcher() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java)

    @Test
    fun consentThenSplashOpensMainWithFourTabs() {
        // Disagree closes the app and asks again on the next launch.
        val first = launch(SplashActivity::class.java, launcher())
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "不同意")
        // Three seconds is past the delay the agree path needs below, so a start of MainActivity
        // would show up here if disagreeing let it through.
        idle(3)
        assertTrue(first.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)

        val splash = launch(SplashActivity::class.java, launcher())
        val consent = ShadowDialog.getLatestDialog().window!!.decorView
        // The policy link in the text opens its page.
        val text = consent.findViewById<TextView>(R.id.tv_text)!!
        (text.text as Spanned).getSpans(0, 13, ClickableSpan::class.java).single().onClick(text)
        assertEquals("https://www.news-site.example/static/intro/service.html", shadowOf(app).nextStartedActivity.getStringExtra("url"))
        clickText(consent, "同意")
        // Nothing has started one second after agreeing, and the splash is finishing after one
        // more, so the move to MainActivity falls due after more than 1 and at most 2 seconds.
        idle(1)
        assertNull(shadowOf(app).nextStartedActivity)
        idle(1)
        assertTrue(splash.isFinishing)
        val main = startNext()
        assertTrue(main is MainActivity)
        waitUntil("headlines") { texts(main).contains("头条") }
        clickText(main.window.decorView, "快讯")
        // Flash news items are found by their leading 【 bracket rather than by a fixed title.
        waitUntil("flash news") { texts(main).any { it.startsWith("【") } }
        clickText(main.window.decorView, "行情")
        waitUntil("market") { texts(main).contains("全部行情") }
        clickText(main.window.decorView, "我的")
        waitUntil("me") { texts(main).contains("请登录") }
        assertFalse(texts(main).contains("全部行情"))

        // Later launches skip the dialog.
        launch(SplashActivity::class.java, launcher())
        // With no new dialog, getLatestDialog still returns the earlier consent dialog, so false
        // here means none was shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        idle(2)
        assertTrue(startNext() is MainActivity)
    }

    @Test
    fun deepLinkOpensArticleOverMain() {
        // With isFirst false the splash goes on without the consent dialog, which this test never
        // answers.
        SPUtils.getInstance().put("isFirst", false)
        val link = server.baseUrl() + "article/1001"
        val view = Intent(Intent.ACTION_VIEW, Uri.parse("bitpush://open/article?link=" + Uri.encode(link) +
                "&title=" + Uri.encode("比特币价格突破关键阻力位") + "&img=" + Uri.encode(server.baseUrl() + "img/a.png") + "&content=x"))
        // Resolving through the package manager checks that the manifest sends this bitpush link
        // to exactly one activity, and that it is SplashActivity.
        val target = app.packageManager.queryIntentActivities(view, 0).single().activityInfo.name
        assertEquals(SplashActivity::class.java.name, target)
        launch(SplashActivity::class.java, view.setClassName(app, target))
        idle(2)
        // The newest start comes first: the page on top of MainActivity.
        val page = startNext()
        assertTrue(page is CommonActivity)
        assertTrue(startNext() is MainActivity)
        // The WebView loads the link parameter as decoded from the query, here the server's
        // article/1001 URL.
        assertEquals(link, shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertTrue(texts(page).containsAll(listOf("比特币价格突破关键阻力位", "分享")))
    }

    @Test
    fun appStartSetsUpPushShareAndSignIn() {
        assertTrue(MyApplication.myApplication === app)
        assertTrue(JPushInterface.initialized && JPushInterface.debugMode)
        val builder = JPushInterface.defaultBuilder
        assertEquals(Notification.FLAG_AUTO_CANCEL or Notification.FLAG_SHOW_LIGHTS, builder.notificationFlags)
        assertEquals(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS, builder.notificationDefaults)
        assertEquals(R.drawable.jpush_notification_icon, builder.statusBarDrawable)
        // The same builder object is also registered under id 1.
        assertTrue(JPushInterface.builders[1] === builder)
        assertEquals(setOf(QQ.NAME, QZone.NAME), ShareSDK.platformDevInfo.keys)
        assertTrue(ShareSDK.platformDevInfo.values.all { it["AppId"] != null && it["AppKey"] != null })
        assertTrue(MobSDK.appKey != null && MobSDK.appSecret != null)
        assertEquals("https://api.weibo.com/oauth2/default.html", WbSdk.authInfo.redirectUrl)
        assertTrue(WbSdk.authInfo.scope.contains("invitation_write"))
    }
}
