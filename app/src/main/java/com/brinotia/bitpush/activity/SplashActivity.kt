/*
 * Splash screen that, on the first launch, shows PermissionConfirmFragment and waits for its
 * answer, and otherwise opens MainActivity after two seconds. The isFirst flag in SPUtils is
 * cleared only when the fragment reports acceptance. If the app was started by a VIEW intent, the
 * delayed runnable also opens CommonActivity with the link's query parameters; the splash then
 * finishes.
 */
package com.brinotia.bitpush.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import com.blankj.utilcode.util.SPUtils
import com.brinotia.bitpush.CallBack
import com.brinotia.bitpush.R
import com.brinotia.bitpush.fragment.PermissionConfirmFragment

class SplashActivity : BasicActivity() {
    private val mStartHomeHandler = Handler()
    private val mStartHomeRunnable = Runnable {
        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        // The link, img, title and content query parameters become CommonActivity extras with
        // fromType 1; it starts after MainActivity, so it sits on top.
        if (Intent.ACTION_VIEW == intent?.action) {
            val uri = intent?.data
            if (uri != null) {
                // getQueryParameter throws on non-hierarchical URIs; the catch keeps MainActivity
                // open and still lets the splash finish.
                try {
                    startActivity(Intent(this@SplashActivity, CommonActivity::class.java).putExtra("url", uri.getQueryParameter("link"))
                            .putExtra("fromType", 1).putExtra("imgUrl", uri.getQueryParameter("img"))
                            .putExtra("title", uri.getQueryParameter("title")).putExtra("content", uri.getQueryParameter("content")))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        if (SPUtils.getInstance().getBoolean("isFirst", true)) {
            val fragment = PermissionConfirmFragment()
            fragment.setiConfirmView(object : CallBack {
                override fun callBack(os: Array<Any?>) {
                    // One element means the fragment was declined and the splash closes; an empty
                    // array means acceptance, which stores isFirst=false and starts the usual
                    // delay; other sizes do nothing.
                    if (os.size == 1) {
                        finish()
                    } else if (os.isEmpty()) {
                        SPUtils.getInstance().put("isFirst", false)
                        mStartHomeHandler.postDelayed(mStartHomeRunnable, 2000)
                    }
                }
            })
            fragment.show(this.supportFragmentManager, "PermissionConfirmFragment")
        } else {
            mStartHomeHandler.postDelayed(mStartHomeRunnable, 2000)
        }
    }

    /**
     * The empty override keeps Back from closing the splash while the delayed start is pending.
     */
    override fun onBackPressed() {}

}
