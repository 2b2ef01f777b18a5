package com.brinotia.bitpush

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brinotia.bitpush.server.BackendStub
import com.brinotia.bitpush.vo.UserCache
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host's part for every test: the backend stand-in on 127.0.0.1 with the app pointed at it
 * through `bitpush.baseUrl`, and a main looper that runs until the screen shows a result.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        init {
            // Retrofit delivers callbacks on the main thread only when the VM says it is Android's.
            System.setProperty("java.vm.name", "Dalvik")
        }
    }

    lateinit var server: BackendStub
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun pointAppAtServer() {
        server = BackendStub.start(0)
        System.setProperty("bitpush.baseUrl", server.baseUrl())
        // The locator and the preferences model keep the previous test's application.
        ServiceLocator.swap(DefaultServiceLocator(app, false))
        UserCache.clear()
    }

    @After
    fun stopServer() = server.stop()

    /** Logs the seeded user in through the app's own login repository. */
    fun loginAsDemo() {
        ServiceLocator.instance(app).repositoryLoginUser.login(hashMapOf("m" to "user_login", "username" to "demo", "password" to "demo1234"))
        waitUntil("login") { UserCache.isLogin_cache }
    }

    /** Runs the main looper (and the requests it waits for) until [done] holds. */
    fun waitUntil(what: String, timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun <A : Activity> launch(cls: Class<A>, intent: Intent = Intent(app, cls)): A =
            Robolectric.buildActivity(cls, intent).setup().get()

    /** The activity the app asked to start next, started as Android would. */
    fun startNext(): Activity {
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("no activity started")
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** Every text shown on screen under [view]. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    fun clickText(root: View, text: String) {
        val view = find(root) { it is TextView && it.isShown && it.text.toString() == text }
                ?: throw AssertionError("no \"$text\" on screen: ${texts(root)}")
        view.performClick()
    }

    fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }
}
