/*
 * Collects a username, an email and an optional phone number with a verification code, checks them
 * locally and passes them to a RegistViewModel for registration. onCreate wires the click and text
 * listeners, ties the register button to the agreement checkbox, and observes two network-state
 * streams from the view model. A successful code request starts a 59-second countdown that keeps
 * the code button disabled. A successful registration shows a dialog that closes the activity. The
 * countdown's Subscription is kept in a field so onDestroy can stop it.
 */
package com.brinotia.bitpush.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton

import com.brinotia.bitpush.R
import com.brinotia.bitpush.ServiceLocator
import com.brinotia.bitpush.ViewModel.RegistViewModel
import com.brinotia.bitpush.repository.RegistRepository
import com.brinotia.bitpush.repository.Status
import com.brinotia.bitpush.util.NetWorkViewUtil
import com.brinotia.bitpush.util.Utils
import com.brinotia.bitpush.widgets.CustomProgressDialog

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_bp_regist.*

import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class BpRegistActivity : BasicActivity(),View.OnClickListener,TextWatcher {
    private lateinit var model: RegistViewModel
    private lateinit var customProgressDialog: CustomProgressDialog

    override fun onDestroy() {
        // Cancelling here stops the countdown, so its main-thread callbacks no longer touch this
        // activity's views after it is destroyed. mSubscription stays null until timer has run
        // once.
        mSubscription?.cancel()
        super.onDestroy()
    }

    // Counts down the seconds until a new verification code may be requested
    fun timer(){
        // interval emits 0, 1, 2 and so on once a second, starting immediately. take(59) keeps 0
        // through 58, and map turns them into 59 down to 1, so the button shows 59 first and 1
        // last before onComplete restores its text, colour and enabled state.
        Flowable.interval(0,1,TimeUnit.SECONDS)
                .onBackpressureBuffer()
                .take(59)
                .map {  59-it  }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Long> {
                    override fun onComplete() {
                        get_code_button.text = getString(R.string.re_get_code)
                        get_code_button.isEnabled = true
                        get_code_button.setTextColor(resources.getColor(R.color.textColorPrimary))
                        mSubscription?.cancel()
                    }

                    // Runs before the first tick, so the button is disabled at once. Requesting
                    // Long.MAX_VALUE lets every tick through without any further request calls.
                    override fun onSubscribe(s: Subscription?) {
                        get_code_button.isEnabled = false
                        get_code_button.setTextColor(resources.getColor(R.color.c_8d8d8d))
                        mSubscription = s
                        s?.request(Long.MAX_VALUE)
                    }
                    override fun onNext(t: Long?) {
                        get_code_button.text = t.toString()+"s后重发"
                    }

                    override fun onError(t: Throwable?) {
                        t?.printStackTrace()
                    }
        })
    }

    /**
     * Set by each timer call in onSubscribe and read by onDestroy. A later countdown overwrites
     * it, so only the newest one is reachable from here.
     */
    var mSubscription:Subscription? = null

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * One watcher is shared by all four fields, so focus decides which field was edited. An error
     * is cleared only once the focused field holds non-blank text, so typing only spaces keeps the
     * error shown.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (phone_edit_text.isFocused){
            val string = phone_edit_text.text!!.toString()
            val trim = string.trim { it <= ' ' }
            if (!TextUtils.isEmpty(trim)){
                phone_text_input.error = null
                phone_text_input.isErrorEnabled = false
            }
        }
        if (code_edit_text.isFocused){
            val string = code_edit_text.text!!.toString()
            val trim = string.trim { it <= ' ' }
            if (!TextUtils.isEmpty(trim)){
                code_text_input.error = null
                code_text_input.isErrorEnabled = false
            }
        }
        if (email_edit_text.isFocused){
            val string = email_edit_text.text.toString()
            val trim = string.trim()
            if (!TextUtils.isEmpty(trim)){
                email_text_input.error = null
                email_text_input.isErrorEnabled = false
            }
        }
        if (username_edit_text.isFocused){
            val string = username_edit_text.text.toString()
            val trim = string.trim()
            if (!TextUtils.isEmpty(trim)){
                username_text_input.error = null
                username_text_input.isErrorEnabled = false
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.regist_button ->{
                val username = username_edit_text.text!!.toString().trim()
                val email = email_edit_text.text!!.toString().trim()
                val mobilephone = phone_edit_text.text!!.toString().trim()
                val code = code_edit_text.text!!.toString().trim()

                // The checks run in the order username, email, then code, and return at the first
                // failure, so each tap sets at most one new error. Errors set earlier on other
                // fields stay until that field is edited with non-blank text while focused.
                if (TextUtils.isEmpty(username_edit_text.text!!.toString().trim { it <= ' ' })) {
                    username_text_input.error = "用户名不能为空"
                    return
                }
                if (TextUtils.isEmpty(email_edit_text.text!!.toString().trim { it <= ' ' })) {
                    email_text_input.error = "邮箱不能为空"
                    return
                }
                // The phone number is optional; once given, the verification code is required
                if (!TextUtils.isEmpty(phone_edit_text.text!!.toString().trim { it <= ' ' })) {
                    if (TextUtils.isEmpty(code_edit_text.text!!.toString().trim { it <= ' ' })) {
                        code_text_input.error = getString(R.string.bp_error_code)
                        return
                    }
                }
                // With a blank phone, the request carries only the action key, the username and
                // the email. Otherwise the code and the phone number are added, and the earlier
                // check has already ensured the code is non-blank.
                val ungetCode = TextUtils.isEmpty(phone_edit_text.text!!.toString().trim { it <= ' ' })
                if (ungetCode){
                    model.regist(hashMapOf("m" to "user_register",
                        "username" to username,
                        "email" to email))
                }else{
                    model.regist(hashMapOf("m" to "user_register",
                            "username" to username,
                            "email" to email,
                            "code" to code,
                            "mobilephone" to mobilephone))
                }
            }
            R.id.get_code_button -> {
                // A code is requested only for a non-blank phone number. The countdown does not
                // start here but in the networkStateCode observer, once that request reports
                // SUCCESS.
                if (TextUtils.isEmpty(phone_edit_text.text!!.toString().trim { it <= ' ' })) {
                    phone_text_input.error = getString(R.string.bp_error_phone)
                    return
                }else{
                    phone_text_input.error = null
                    phone_text_input.isErrorEnabled = false
                }
                model.refreshCode(phone_edit_text.text!!.toString().trim())
            }
            R.id.bp_regist_xieyi ->{
                // Opens the agreement page in CommonActivity by passing its address in the "url"
                // extra.
                startActivity(Intent(this,CommonActivity::class.java).putExtra("url","https://newsportal.example"))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bp_regist)
        Utils.setUpToolbar(this@BpRegistActivity,"注册")
        regist_button.setOnClickListener(this)
        get_code_button.setOnClickListener(this)
        bp_regist_xieyi.setOnClickListener(this)
        // Each change of the checkbox enables or disables the register button and switches its
        // tint to match, so a tap on it reaches onClick only while the box is checked.
        bp_check.setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked){
                    regist_button.isEnabled = true
                    regist_button.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.colorControlActivated))
                }else{
                    regist_button.isEnabled = false
                    regist_button.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.c_afafaf))
                }
            }
        })

        phone_edit_text.addTextChangedListener(this)
        email_edit_text.addTextChangedListener(this)
        username_edit_text.addTextChangedListener(this)
        code_edit_text.addTextChangedListener(this)

        customProgressDialog = CustomProgressDialog(this)
        model = getViewModel()
        // networkStateCode reports the verification-code request. On SUCCESS the countdown starts,
        // and then the shared helper updates the progress dialog for every state.
        model.networkStateCode.observe(this, Observer {
            if (it?.status == Status.SUCCESS){
                timer()
            }
            NetWorkViewUtil.networkStateView(customProgressDialog,it)
        })
        // networkState reports the registration request. On SUCCESS a non-cancelable dialog asks
        // the user to check their email for the password, and its only button finishes the
        // activity.
        model.networkState.observe(this, Observer {
            NetWorkViewUtil.networkStateView(customProgressDialog,it)
            if (it?.status == Status.SUCCESS){
                AlertDialog.Builder(this@BpRegistActivity, R.style.MyAlert)
                        .setCancelable(false)
                        .setMessage("注册成功，请查看您的邮箱获取密码！")
                        .setPositiveButton("确定",DialogInterface.OnClickListener { _, _ -> finish() })
                        .create()
                        .show()
            }
        })
        model.data.observe(this, Observer {
        })
    }

    /**
     * The factory builds a RegistViewModel from the ServiceLocator's repository.
     * ViewModelProviders calls it only when this activity has no stored RegistViewModel yet, so an
     * activity recreated after a configuration change reuses the same instance and its LiveData.
     * The unchecked cast holds because only RegistViewModel is ever requested here.
     */
    private fun getViewModel(): RegistViewModel {
        val viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                val serviceLocator = ServiceLocator.instance(this@BpRegistActivity)
                val repositoryRegist: RegistRepository = serviceLocator.repositoryRegist
                val registViewModel = RegistViewModel(repositoryRegist)
                @Suppress("UNCHECKED_CAST")
                return registViewModel as T
            }
        })
                .get(RegistViewModel::class.java)
        return viewModel
    }


}
