/*
 * Sets up the process when it starts, before any activity opens. It registers global
 * pull-to-refresh styles, debugging and preference tools, push notifications with their look,
 * Weibo authorization, and QQ/QZone share keys. The companion holds the application and an image
 * loader for static access, and startLogin uses them to log out and restart the UI. The
 * companion's init runs when the class loads, before onCreate, while attachBaseContext runs before
 * onCreate too. Because of that, MultiDex is installed before any setup code runs.
 */
package com.brinotia.bitpush

import android.app.Application
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.multidex.MultiDex
import android.support.v7.app.AppCompatDelegate
import android.text.TextUtils

import cn.jpush.android.api.BasicPushNotificationBuilder
import cn.jpush.android.api.JPushInterface
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone

import com.chibatching.kotpref.Kotpref
import com.facebook.stetho.Stetho
import com.brinotia.bitpush.activity.BpLoginAccountActivity
import com.brinotia.bitpush.activity.MainActivity
import com.brinotia.bitpush.util.GlideImageLoader
import com.brinotia.bitpush.util.GlideImageLoaderPick
import com.brinotia.bitpush.vo.UserCache
import com.lzy.imagepicker.ImagePicker
import com.mob.MobSDK
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.scwang.smart.refresh.footer.BallPulseFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator
import com.sina.weibo.sdk.WbSdk
import com.sina.weibo.sdk.auth.AuthInfo

import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.util.HashMap

class MyApplication : Application() {
    companion object {
        /**图片加载器*/
        lateinit var glideImageLoader: GlideImageLoader
        /**应用*/
        lateinit var myApplication: MyApplication

        /**
         * 退出账号登录
         */
        fun startLogin() {
            // Cleared first so the screens started below already see a logged-out user; needs
            // myApplication, so calling this before onCreate throws for an uninitialized lateinit.
            UserCache.clear()
            // NEW_TASK is required when starting from an application context, and CLEAR_TASK drops
            // every existing activity so MainActivity becomes the new root.
            myApplication.startActivity(Intent(myApplication, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            // Started after MainActivity, without CLEAR_TASK, so it opens above the fresh main
            // screen and does not wipe it.
            myApplication.startActivity(Intent(myApplication, BpLoginAccountActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        /**
         * Runs once when the class is initialized, so every SmartRefreshLayout created later gets
         * these header and footer defaults; each creator reads its colors from the context of the
         * layout it builds for.
         */
        init {
            //设置全局的Header构建器
            SmartRefreshLayout.setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator { context, _ ->
                MaterialHeader(context).setColorSchemeColors(context.resources.getColor(R.color.textColorPrimary))
            })
            //设置全局的Footer构建器
            SmartRefreshLayout.setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator { context, _ ->
                BallPulseFooter(context).setAnimatingColor(context.getResources().getColor(R.color.colorControlActivated))
            })
        }
    }

    override
    fun onCreate() {
        super.onCreate()
        // Lets AppCompat load vector drawables from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        val context = this

        //Stetho 调试工具
        Stetho.initializeWithDefaults(context)

        //Kotpref
        Kotpref.init(context)

        MobSDK.init(context, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET")

        glideImageLoader = GlideImageLoader()
        // The companion's static access works only from here on, since these lateinit fields are
        // empty until onCreate assigns them.
        myApplication = this

        val imagePicker = ImagePicker.getInstance()
        // The picker is a process-wide singleton, so this one assignment applies to every screen
        // that picks images.
        imagePicker.imageLoader = GlideImageLoaderPick()

        /**
         * 初始化推送
         */
        val packageName: String = applicationContext.packageName
        // Read from /proc through getProcessName below; null if that file can't be read.
        val processName: String? = getProcessName(android.os.Process.myPid())
        // Debug mode is set before init so the push library's startup logging is already on.
        JPushInterface.setDebugMode(true)
        JPushInterface.init(context)
        WbSdk.install(context, AuthInfo(context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email," +
                        "direct_messages_read," +
                        "direct_messages_write," +
                        "friendships_groups_read," +
                        "friendships_groups_write," +
                        "statuses_to_me_read," +
                        "follow_app_official_microblog," +
                        "invitation_write"))

        Logger.addLogAdapter(AndroidLogAdapter())


        val builder = BasicPushNotificationBuilder(context)
        // From Android 5.0 the status bar draws small icons as silhouettes, so a separate icon is
        // used there, and older versions fall back to the launcher icon.
        if (Build.VERSION.SDK_INT >= 21) {
            builder.statusBarDrawable = R.drawable.jpush_notification_icon
        } else
            builder.statusBarDrawable = R.mipmap.ic_launcher
        // AUTO_CANCEL removes the notification once it is tapped.
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL or Notification.FLAG_SHOW_LIGHTS
        //设置通知栏样式 - 声音+震动+呼吸灯
        builder.notificationDefaults = Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS

        // The same builder is set as the default and under style id 1, so pushes that ask for
        // style 1 look the same as unstyled ones.
        JPushInterface.setDefaultPushNotificationBuilder(builder)
        JPushInterface.setPushNotificationBuilder(1, builder)

        /**
         * 初始化分享
         */
        val qqMap = HashMap<String, Any>()
        qqMap["AppId"] = "YOUR_QQ_APP_ID"
        qqMap["AppKey"] = "YOUR_QQ_APP_KEY"
        // QQ and QZone each get their own map with the same AppId and AppKey values.
        ShareSDK.setPlatformDevInfo(QQ.NAME, qqMap)

        val qzone = HashMap<String, Any>()
        qzone["AppId"] = "YOUR_QQ_APP_ID"
        qzone["AppKey"] = "YOUR_QQ_APP_KEY"
        ShareSDK.setPlatformDevInfo(QZone.NAME, qzone)

    }

    override
    fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed here, before onCreate, so classes in secondary dex files can load by the time
        // setup code uses them.
        MultiDex.install(this)
    }

    /**
     * 获取进程名称
     */
    private fun getProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            var processName = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim { it <= ' ' }
            }
            // The finally block still closes the reader before this value is returned.
            return processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            try {
                if (reader != null) {
                    reader.close()
                }
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }
        // Reached only when opening or reading the file threw.
        return null
    }
}
