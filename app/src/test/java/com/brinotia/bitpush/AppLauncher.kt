package com.brinotia.bitpush

import android.content.Intent
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The start (README): launches the app from the manifest's MAIN/LAUNCHER intent against the
 * backend stand-in, agrees to the first-run dialog as a user would, lets the splash hand over and
 * prints the screen. Run only by the `start` profile.
 */
class AppLauncher : AppTest() {
    @Test
    fun start() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val component = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        val splash = launch(Class.forName(component.name) as Class<android.app.Activity>, launcher.setClassName(app, component.name))
        println("Backend stand-in: ${server.baseUrl()}")
        println("${splash.javaClass.simpleName}: ${texts(splash)}")
        val consent = ShadowDialog.getLatestDialog()
        println("Dialog: ${texts(consent.window!!.decorView)}")
        clickText(consent.window!!.decorView, "同意")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val main = startNext()
        waitUntil("the headlines") { texts(main).size > 10 }
        println("${main.javaClass.simpleName}:")
        texts(main).forEach { println("  $it") }
    }
}
