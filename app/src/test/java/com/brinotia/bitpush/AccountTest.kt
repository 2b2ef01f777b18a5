/*
 * Drives the login, register, reset-password and settings screens through their own views under
 * Robolectric. It checks field errors, toasts, dialogs, UserCache and what server reports. The
 * View extension helpers look views up by id in a fragment page, a dialog or a window. logIn and
 * settings bring a screen to a known start. waitUntil is used wherever a reply arrives later. Each
 * test types into fields, taps buttons and then checks what the screen and cache show.
 */
package com.brinotia.bitpush

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.design.widget.TextInputLayout
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.brinotia.bitpush.activity.BpLoginAccountActivity
import com.brinotia.bitpush.activity.BpRegistActivity
import com.brinotia.bitpush.activity.BpResetPwdActivity
import com.brinotia.bitpush.activity.SetActivity
import com.brinotia.bitpush.fragment.BpLoginAccountFragment
import com.brinotia.bitpush.fragment.BpLoginFragment
import com.brinotia.bitpush.fragment.BpResetPwdFragment
import com.brinotia.bitpush.vo.UserCache
import com.lzy.imagepicker.ui.ImageGridActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Log in (account and phone code), register, forgot password and the settings screen. */
class AccountTest : AppTest() {

    /**
     * Extensions on View, so the same calls work on a fragment's view and on a dialog's decor
     * view.
     */
    private fun View.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun View.tap(id: Int) = findViewById<View>(id).performClick()
    /**
     * Null when the TextInputLayout shows no error, which several tests assert for a field that
     * passed.
     */
    private fun View.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Reads the text of the most recent toast only.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun str(id: Int) = app.getString(id)
    /**
     * Always the most recently shown dialog, so it must be fetched after the click that opens it.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()

    /**
     * Waits until a fragment of the class has a view, then returns the view of the first such
     * fragment.
     */
    private fun page(a: FragmentActivity, cls: Class<*>): View {
        waitUntil("login page") { a.supportFragmentManager.fragments.any { cls.isInstance(it) && it.view != null } }
        return a.supportFragmentManager.fragments.first { cls.isInstance(it) }.view!!
    }

    /** The login screen's account page with [user] and [password] sent. */
    private fun logIn(user: String, password: String): Pair<BpLoginAccountActivity, View> {
        // The account page is filled and sent in one go; callers check the result themselves.
        val login = launch(BpLoginAccountActivity::class.java)
        val p = page(login, BpLoginFragment::class.java)
        p.type(R.id.phone_edit_text, user)
        p.type(R.id.password_edit_text, password)
        p.tap(R.id.login_button)
        return login to p
    }

    private fun settings(): SetActivity {
        // The settings screen is opened only after loginAsDemo.
        loginAsDemo()
        return launch(SetActivity::class.java)
    }

    @Test
    fun loginByAccountAndPassword() {
        val (login, p) = logIn("demo", "12345")
        // "12345" is 5 characters, below the 6-character minimum, so the error shows before any
        // reply is awaited.
        assertEquals(str(R.string.bp_error_password), p.error(R.id.password_text_input))
        p.type(R.id.password_edit_text, "demo12345")
        p.tap(R.id.login_button)
        // demo12345 passes the length check but is refused, so the activity stays open and
        // UserCache is not marked logged in.
        waitUntil("wrong password") { toast() == "用户名或密码错误" }
        assertFalse(login.isFinishing || UserCache.isLogin_cache)
        p.type(R.id.password_edit_text, "demo1234")
        p.tap(R.id.login_button)
        // A finishing login activity is the sign of success; UserCache then holds the demo
        // nickname.
        waitUntil("login") { login.isFinishing }
        assertTrue(UserCache.isLogin_cache)
        assertEquals("演示用户", UserCache.nickname_cache)
    }

    @Test
    fun loginByPhoneCode() {
        val login = launch(BpLoginAccountActivity::class.java)
        val p = page(login, BpLoginAccountFragment::class.java)
        // The area-code picker opens as a dialog, and its cancel icon closes it.
        p.tap(R.id.tv_phone_area)
        val picker = dialog()
        assertTrue(picker.isShowing)
        picker.window!!.decorView.tap(R.id.iv_cancel)
        assertFalse(picker.isShowing)

        p.type(R.id.phone_edit_text, "13800138000")
        p.tap(R.id.get_code_button)
        val button = p.findViewById<TextView>(R.id.get_code_button)
        // The button shows a countdown label ending in s后重发 and stays disabled while it runs.
        waitUntil("countdown") { button.text.endsWith("s后重发") && !button.isEnabled }
        val code = server.lastSmsCode("13800138000")!!
        // Always a wrong code: if the sent code is 000000 the test types 111111, otherwise 000000.
        p.type(R.id.code_edit_text, if (code == "000000") "111111" else "000000")
        p.tap(R.id.login_button)
        waitUntil("wrong code") { toast() == "验证码错误" }
        assertFalse(login.isFinishing)
        p.type(R.id.code_edit_text, code)
        p.tap(R.id.login_button)
        waitUntil("login") { login.isFinishing }
        assertEquals("演示用户", UserCache.nickname_cache)
    }

    @Test
    fun registerThenLogInWithTheMailedPassword() {
        val login = launch(BpLoginAccountActivity::class.java)
        page(login, BpLoginFragment::class.java).tap(R.id.regist_button)
        val reg = startNext() as BpRegistActivity
        val root = reg.window.decorView
        // Register is disabled until the bp_check box is ticked; an empty form then fails on the
        // username first.
        assertFalse(reg.findViewById<View>(R.id.regist_button).isEnabled)
        reg.findViewById<CheckBox>(R.id.bp_check).isChecked = true
        assertTrue(reg.findViewById<View>(R.id.regist_button).isEnabled)
        root.tap(R.id.regist_button)
        assertEquals("用户名不能为空", root.error(R.id.username_text_input))

        root.type(R.id.username_edit_text, "newbie")
        root.type(R.id.email_edit_text, "newbie@example.com")
        root.tap(R.id.regist_button)
        // The success text is searched among all texts of the dialog's window.
        waitUntil("success dialog") { "注册成功，请查看您的邮箱获取密码！" in texts(dialog().window!!.decorView) }
        clickText(dialog().window!!.decorView, "确定")
        waitUntil("closed") { reg.isFinishing }

        // The form sets no password, so the one to log in with is read from server.passwordOf.
        val (again, _) = logIn("newbie", server.passwordOf("newbie")!!)
        waitUntil("login") { again.isFinishing }
        assertEquals("newbie", UserCache.nickname_cache)
    }

    @Test
    fun forgotPassword() {
        val login = launch(BpLoginAccountActivity::class.java)
        page(login, BpLoginFragment::class.java).tap(R.id.forget_pwd_button)
        val reset = startNext() as BpResetPwdActivity
        val p = page(reset, BpResetPwdFragment::class.java)
        // An unknown name gets a toast and keeps the reset screen open.
        p.type(R.id.phone_edit_text, "nobody")
        p.tap(R.id.change_pwd_button)
        waitUntil("unknown user") { toast() == "用户不存在" }
        assertFalse(reset.isFinishing)
        p.type(R.id.phone_edit_text, "demo@example.com")
        p.tap(R.id.change_pwd_button)
        waitUntil("link sent") { reset.isFinishing }
        assertEquals("重置密码链接已发送到您的邮箱", toast())
        // After the reset request the stored demo password is no longer demo1234.
        assertFalse(server.passwordOf("demo") == "demo1234")
    }

    @Test
    fun settingsChangePassword() {
        val set = settings()
        set.findViewById<View>(R.id.ll_pwd).performClick()
        val form = dialog()
        val d = form.window!!.decorView
        d.type(R.id.password_edit_text, "demo1234")
        d.type(R.id.password_edit_text_1, "newpass1")
        // The two new passwords differ, so the confirm field shows bp_error_password_1 before
        // anything is sent.
        d.type(R.id.password_edit_text_2, "newpass2")
        d.tap(R.id.tv_ok)
        assertEquals(str(R.string.bp_error_password_1), d.error(R.id.password_text_input_2))
        d.type(R.id.password_edit_text_2, "newpass1")
        d.tap(R.id.tv_ok)
        waitUntil("changed") { toast() == "密码修改成功" && !form.isShowing }
        // No log line may contain the new password.
        assertFalse(ShadowLog.getLogs().any { it.msg.contains("newpass1") })

        // Logging in with newpass1 shows the server kept the change.
        val (login, _) = logIn("demo", "newpass1")
        waitUntil("login with the new password") { login.isFinishing }
    }

    @Test
    fun settingsBindPhone() {
        val set = settings()
        assertEquals("去绑定", set.window.decorView.text(R.id.tv_cache_size_1))
        set.findViewById<View>(R.id.ll_phone).performClick()
        val form = dialog()
        val d = form.window!!.decorView
        d.type(R.id.phone_edit_text, "13900139000")
        d.tap(R.id.get_code_button)
        // The code is typed only once the server has one for this number.
        waitUntil("code") { server.lastSmsCode("13900139000") != null }
        d.type(R.id.code_edit_text, server.lastSmsCode("13900139000")!!)
        d.tap(R.id.tv_ok)
        waitUntil("bound") { set.window.decorView.text(R.id.tv_cache_size_1) == "已绑定" }
        assertFalse(form.isShowing)
        assertEquals("13900139000", UserCache.phone_cache)
    }

    @Test
    fun settingsChangeNickname() {
        val set = settings()
        assertEquals("演示用户", set.window.decorView.text(R.id.tv_cache_size))
        set.findViewById<View>(R.id.ll_nick_name).performClick()
        val form = dialog()
        val d = form.window!!.decorView
        d.type(R.id.nick_edit_text, "小明")
        d.tap(R.id.tv_ok)
        waitUntil("renamed") { set.window.decorView.text(R.id.tv_cache_size) == "小明" }
        assertFalse(form.isShowing)
        assertEquals("小明", UserCache.nickname_cache)
    }

    @Test
    fun settingsAvatarUpload() {
        val set = settings()
        set.findViewById<View>(R.id.header_button).performClick()
        val list = dialog().window!!.decorView.findViewById<ListView>(R.id.lv_select)
        // Item 1 of the choice list is the album entry.
        assertEquals("相册", list.adapter.getItem(1))
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        // The album pick is played by hand: ImageGridActivity starts from SetActivity's intent,
        // and a PNG is registered under a content uri. The grid's own picker returns that uri, and
        // the grid's result is handed back to SetActivity.
        val pick = shadowOf(set).nextStartedActivityForResult
        val grid = Robolectric.buildActivity(ImageGridActivity::class.java, pick.intent).setup().get()
        val uri = Uri.parse("content://media/external/images/media/7")
        // Real PNG bytes from the server give the upload an actual image.
        val png = java.net.URL(server.baseUrl() + "img/me.png").readBytes()
        shadowOf(app.contentResolver).registerInputStream(uri, png.inputStream())
        shadowOf(grid).receiveResult(shadowOf(grid).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        shadowOf(set).receiveResult(pick.intent, shadowOf(grid).resultCode, shadowOf(grid).resultIntent)
        // Success shows as a cached profile url under the server's uploads/ path.
        waitUntil("uploaded") { UserCache.profile_cache?.startsWith(server.baseUrl() + "uploads/") == true }
        assertEquals("头像上传成功", toast())
    }

    @Test
    fun passwordRulesGuardEveryPasswordField() {
        // An empty user name with password "123" flags only the user field, so checking stops at
        // the first bad field.
        val (_, p) = logIn("", "123")
        assertEquals("邮箱或用户名不能为空", p.error(R.id.phone_text_input))
        assertNull(p.error(R.id.password_text_input))
        p.type(R.id.phone_edit_text, "demo")
        // 21 characters, one above the 20-character maximum.
        p.type(R.id.password_edit_text, "a".repeat(21))
        p.tap(R.id.login_button)
        assertEquals(str(R.string.bp_error_password), p.error(R.id.password_text_input))
        // Refocusing and typing a valid password clears the error at once, before any tap.
        p.findViewById<View>(R.id.password_edit_text).requestFocus()
        p.type(R.id.password_edit_text, "123456")
        assertNull(p.error(R.id.password_text_input))
        p.tap(R.id.login_button)
        waitUntil("sent") { toast() == "用户名或密码错误" }

        settings().findViewById<View>(R.id.ll_pwd).performClick()
        val d = dialog().window!!.decorView
        val fields = listOf(R.id.password_edit_text, R.id.password_edit_text_1, R.id.password_edit_text_2)
        val errors = listOf(R.id.password_text_input, R.id.password_text_input_1, R.id.password_text_input_2)
        // Each round makes exactly one field 5 characters long. For bad = 1, the old and confirm
        // fields hold demo1234 and the new field holds 12345. Only password_text_input_1 is
        // checked for the error.
        for (bad in 0..2) {
            fields.forEachIndexed { i, f -> d.type(f, if (i == bad) "12345" else "demo1234") }
            d.tap(R.id.tv_ok)
            assertEquals(str(R.string.bp_error_password), d.error(errors[bad]))
        }
    }

    @Test
    fun requiredFieldsStopTheRequest() {
        val login = launch(BpLoginAccountActivity::class.java)
        val p = page(login, BpLoginAccountFragment::class.java)
        p.tap(R.id.get_code_button)
        // With no phone number the code button shows bp_error_phone and stays enabled, as no
        // countdown starts.
        assertEquals(str(R.string.bp_error_phone), p.error(R.id.phone_text_input))
        assertTrue(p.findViewById<View>(R.id.get_code_button).isEnabled)
        p.type(R.id.phone_edit_text, "13800138000")
        p.tap(R.id.login_button)
        assertEquals("验证码不能为空", p.error(R.id.code_text_input))

        val reg = launch(BpRegistActivity::class.java).window.decorView
        reg.findViewById<CheckBox>(R.id.bp_check).isChecked = true
        reg.type(R.id.username_edit_text, "newbie")
        reg.tap(R.id.regist_button)
        assertEquals("邮箱不能为空", reg.error(R.id.email_text_input))
        reg.type(R.id.email_edit_text, "newbie@example.com")
        reg.type(R.id.phone_edit_text, "13900139000")
        reg.tap(R.id.regist_button)
        // With username, email and phone set but no code, registration stops at the code field.
        assertEquals(str(R.string.bp_error_code), reg.error(R.id.code_text_input))

        val reset = launch(BpResetPwdActivity::class.java)
        page(reset, BpResetPwdFragment::class.java).apply {
            tap(R.id.change_pwd_button)
            assertEquals("邮箱或用户名不能为空", error(R.id.phone_text_input))
        }
    }

    @Test
    fun serverRefusalsShowTheMessageAndKeepTheForm() {
        val reg = launch(BpRegistActivity::class.java)
        val root = reg.window.decorView
        reg.findViewById<CheckBox>(R.id.bp_check).isChecked = true
        // demo is already taken, so the server refuses and the form stays open.
        root.type(R.id.username_edit_text, "demo")
        root.type(R.id.email_edit_text, "other@example.com")
        root.tap(R.id.regist_button)
        waitUntil("refused") { toast() == "用户名或邮箱已存在" }
        assertFalse(reg.isFinishing)

        val set = settings()
        set.findViewById<View>(R.id.ll_pwd).performClick()
        val d = dialog()
        // All three fields hold newpass1, so the form's own checks pass and the old password is
        // refused by the server.
        listOf(R.id.password_edit_text, R.id.password_edit_text_1, R.id.password_edit_text_2)
                .forEach { d.window!!.decorView.type(it, "newpass1") }
        d.window!!.decorView.tap(R.id.tv_ok)
        waitUntil("wrong old password") { toast() == "原密码错误" }
        assertTrue(d.isShowing)

        set.findViewById<View>(R.id.ll_phone).performClick()
        val form = dialog()
        val bind = form.window!!.decorView
        bind.type(R.id.phone_edit_text, "13900139000")
        // No code was requested for this number, so 123456 is refused and the binding label stays
        // 去绑定.
        bind.type(R.id.code_edit_text, "123456")
        bind.tap(R.id.tv_ok)
        waitUntil("wrong code") { toast() == "验证码错误" }
        assertTrue(form.isShowing)
        assertEquals("去绑定", set.window.decorView.text(R.id.tv_cache_size_1))
    }

    @Test
    fun codeCountdownGivesTheButtonBackAfter59Seconds() {
        val clock = TestScheduler()
        // Routing the computation scheduler to a TestScheduler lets the test advance the countdown
        // by hand; resetting in finally keeps it out of later tests.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val p = page(launch(BpLoginAccountActivity::class.java), BpLoginAccountFragment::class.java)
            val button = p.findViewById<TextView>(R.id.get_code_button)
            p.type(R.id.phone_edit_text, "13800138000")
            p.tap(R.id.get_code_button)
            waitUntil("code sent") { !button.isEnabled }
            // After 57 simulated seconds the label reads 2s后重发 and the button is still off; one
            // more second re-enables it with the re_get_code text.
            clock.advanceTimeBy(57, TimeUnit.SECONDS)
            waitUntil("2 s left") { button.text == "2s后重发" }
            assertFalse(button.isEnabled)
            clock.advanceTimeBy(1, TimeUnit.SECONDS)
            waitUntil("countdown over") { button.isEnabled && button.text == str(R.string.re_get_code) }
        } finally {
            RxJavaPlugins.reset()
        }
    }
}
