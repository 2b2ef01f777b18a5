/*
 * Drives a change-password screen made of four text fields and two buttons, all wired to this
 * activity in onCreate. Clicking the get-code button checks the phone field and, if it is filled,
 * starts a one-second Rx countdown that disables the button and relabels it on every tick until
 * completion re-enables it. Clicking the change button validates phone, code, new password and
 * confirmation in that order, stops at the first failure and shows its error on the matching
 * TextInputLayout. A shared text watcher clears these errors as the focused field becomes
 * acceptable, and onDestroy cancels any countdown still held in mSubscription.
 */
package com.brinotia.bitpush.activity

import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.brinotia.bitpush.R
import com.brinotia.bitpush.util.Utils

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

/**
 * 修改密码
 */
class BpChangePwdActivity1 : BasicActivity(), View.OnClickListener, TextWatcher {

    /**
     * Only onTextChanged does work; these two callbacks exist to satisfy the TextWatcher
     * interface.
     */
    override fun afterTextChanged(s: Editable?) {}
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onDestroy() {
        // Cancelling the running countdown stops further callbacks, which look up this activity's
        // views, from arriving after it is destroyed; the ?. covers the case where timer was never
        // started.
        mSubscription?.cancel()
        super.onDestroy()
    }

    /**
     *
     * Rx倒计时函数
     *
     */
    var mSubscription: Subscription? = null

    /**
     * Counts down from 59 to 1 on the main thread: interval emits 0, 1, …, 58 one second apart
     * starting immediately, take(59) stops after the 59th value, and map turns each p into 59 − p,
     * so p = 0 shows 59s and p = 58 shows 1s, with completion right after the last tick.
     */
    fun timer() {
        Flowable.interval(0, 1, TimeUnit.SECONDS)
            .onBackpressureBuffer()
            .take(59)
            .map { p -> 59L - p }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<Long> {
                // Runs once after the last tick and restores the button so another code can be
                // requested; the cancel releases the stored subscription.
                override fun onComplete() {
                    val getCodeButton = findViewById<MaterialButton>(R.id.get_code_button)
                    getCodeButton.text = getString(R.string.re_get_code)
                    getCodeButton.isEnabled = true
                    getCodeButton.setTextColor(resources.getColor(R.color.textColorPrimary))
                    mSubscription?.cancel()
                }
                // Called before any value arrives, so the button is disabled and greyed before the
                // first 59s label; keeping s lets onDestroy and onComplete cancel the stream, and
                // requesting Long.MAX_VALUE gives unbounded demand so emissions are not held back
                // by requests.
                override fun onSubscribe(s: Subscription?) {
                    val getCodeButton = findViewById<MaterialButton>(R.id.get_code_button)
                    getCodeButton.isEnabled = false
                    getCodeButton.setTextColor(resources.getColor(R.color.c_8d8d8d))
                    mSubscription = s
                    s?.request(Long.MAX_VALUE)
                }
                override fun onNext(t: Long?) {
                    val getCodeButton = findViewById<MaterialButton>(R.id.get_code_button)
                    // t is the remaining seconds from the map step, so the label goes 59s, 58s, …
                    // down to 1s.
                    getCodeButton.text = "${t}s后重发"
                }
                override fun onError(t: Throwable?) {
                    // Errors are only printed; the button stays disabled because onComplete does
                    // not run after an error.
                    t?.printStackTrace()
                }
            })
    }

    /**
     * Uses focus to tell which field the user is typing in, since one watcher serves all four
     * fields; errors are only cleared here, never set, once the focused phone or code is non-empty
     * after trimming or the password passes Utils.isPasswordValid. The confirmation field has no
     * branch, so its error stays until the next click on the change button.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val phoneEditText = findViewById<TextInputEditText>(R.id.phone_edit_text)
        if (phoneEditText.isFocused) {
            val phone = phoneEditText.text!!.toString().trim()
            if (!TextUtils.isEmpty(phone)) {
                val phoneTextInput = findViewById<TextInputLayout>(R.id.phone_text_input)
                phoneTextInput.error = null
                phoneTextInput.isErrorEnabled = false
            }
        }
        val codeEditText = findViewById<TextInputEditText>(R.id.code_edit_text)
        if (codeEditText.isFocused) {
            val code = codeEditText.text!!.toString().trim()
            if (!TextUtils.isEmpty(code)) {
                val codeTextInput = findViewById<TextInputLayout>(R.id.code_text_input)
                codeTextInput.error = null
                codeTextInput.isErrorEnabled = false
            }
        }
        val passwordEditText = findViewById<TextInputEditText>(R.id.password_edit_text)
        if (passwordEditText.isFocused) {
            val password = passwordEditText.text.toString().trim()
            if (Utils.isPasswordValid(password)) {
                val passwordTextInput = findViewById<TextInputLayout>(R.id.password_text_input)
                passwordTextInput.error = null
                passwordTextInput.isErrorEnabled = false
            }
        }
    }

    /**
     * Both branches start with the same phone check; ids other than these two buttons match no
     * branch and do nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.get_code_button -> {
                val phoneEditText = findViewById<TextInputEditText>(R.id.phone_edit_text)
                val phone = phoneEditText.text!!.toString().trim()
                if (TextUtils.isEmpty(phone)) {
                    val phoneTextInput = findViewById<TextInputLayout>(R.id.phone_text_input)
                    phoneTextInput.error = getString(R.string.bp_error_phone)
                } else {
                    val phoneTextInput = findViewById<TextInputLayout>(R.id.phone_text_input)
                    phoneTextInput.error = null
                    phoneTextInput.isErrorEnabled = false
                    // 倒计时
                    timer()
                }
            }
            // Each check returns on failure, so at most one field gets a new error per click, and
            // fields after the failing one keep whatever error state they already had.
            R.id.change_pwd_button -> {
                val phoneEditText = findViewById<TextInputEditText>(R.id.phone_edit_text)
                val phone = phoneEditText.text!!.toString().trim()
                if (TextUtils.isEmpty(phone)) {
                    val phoneTextInput = findViewById<TextInputLayout>(R.id.phone_text_input)
                    phoneTextInput.error = getString(R.string.bp_error_phone)
                    return
                } else {
                    val phoneTextInput = findViewById<TextInputLayout>(R.id.phone_text_input)
                    phoneTextInput.error = null
                    phoneTextInput.isErrorEnabled = false
                }
                val codeEditText = findViewById<TextInputEditText>(R.id.code_edit_text)
                val code = codeEditText.text!!.toString().trim()
                if (TextUtils.isEmpty(code)) {
                    val codeTextInput = findViewById<TextInputLayout>(R.id.code_text_input)
                    codeTextInput.error = getString(R.string.bp_error_code)
                    return
                } else {
                    val codeTextInput = findViewById<TextInputLayout>(R.id.code_text_input)
                    codeTextInput.error = null
                    codeTextInput.isErrorEnabled = false
                }
                val passwordEditText = findViewById<TextInputEditText>(R.id.password_edit_text)
                val password = passwordEditText.text.toString().trim()
                // Both password fields are judged on trimmed text by Utils.isPasswordValid.
                if (!Utils.isPasswordValid(password)) {
                    val passwordTextInput = findViewById<TextInputLayout>(R.id.password_text_input)
                    passwordTextInput.error = getString(R.string.bp_error_password)
                    return
                } else {
                    val passwordTextInput = findViewById<TextInputLayout>(R.id.password_text_input)
                    passwordTextInput.error = null
                    passwordTextInput.isErrorEnabled = false
                }
                val passwordEditText1 = findViewById<TextInputEditText>(R.id.password_edit_text_1)
                val password1 = passwordEditText1.text.toString().trim()
                if (!Utils.isPasswordValid(password1)) {
                    val passwordTextInput1 = findViewById<TextInputLayout>(R.id.password_text_input_1)
                    passwordTextInput1.error = getString(R.string.bp_error_password)
                    return
                } else {
                    val passwordTextInput1 = findViewById<TextInputLayout>(R.id.password_text_input_1)
                    passwordTextInput1.error = null
                    passwordTextInput1.isErrorEnabled = false
                }
                // The match test uses the untrimmed text, so two entries that pass the trimmed
                // checks but differ in leading or trailing spaces are reported as not matching.
                if (passwordEditText1.text!!.toString() != passwordEditText.text.toString()) {
                    val passwordTextInput1 = findViewById<TextInputLayout>(R.id.password_text_input_1)
                    passwordTextInput1.error = getString(R.string.bp_error_password_1)
                    return
                } else {
                    val passwordTextInput1 = findViewById<TextInputLayout>(R.id.password_text_input_1)
                    passwordTextInput1.error = null
                    passwordTextInput1.isErrorEnabled = false
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bp_change_pwd_1)
        // Toolbar
        Utils.setUpToolbar(this, "修改密码")
        // Change pwd button
        val changePwdButton = findViewById<MaterialButton>(R.id.change_pwd_button)
        changePwdButton.setOnClickListener(this)
        // Get code button
        val getCodeButton = findViewById<MaterialButton>(R.id.get_code_button)
        getCodeButton.setOnClickListener(this)
        // Edit text
        val phoneEditText = findViewById<TextInputEditText>(R.id.phone_edit_text)
        // The four fields share one watcher (onTextChanged), which works out which field changed
        // from focus.
        phoneEditText.addTextChangedListener(this)
        findViewById<TextInputEditText>(R.id.code_edit_text).addTextChangedListener(this)
        val passwordEditText = findViewById<TextInputEditText>(R.id.password_edit_text)
        passwordEditText.addTextChangedListener(this)
        val passwordEditText1 = findViewById<TextInputEditText>(R.id.password_edit_text_1)
        passwordEditText1.addTextChangedListener(this)
    }
}
