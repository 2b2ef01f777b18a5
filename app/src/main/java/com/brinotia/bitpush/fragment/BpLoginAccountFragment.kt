/*
 * Runs a phone-number login with an SMS code. The user picks an area code from a bundled JSON
 * list, and both requests send that code joined to the typed number. The login view model is asked
 * to send a code or to log in. When the code request succeeds, a 59-second countdown locks the
 * resend button, network states drive a progress dialog, and any login data closes the host
 * activity. onCreateView must run first, because it binds the lateinit views, builds the picker
 * and creates the model that every click and text callback relies on.
 */
package com.brinotia.bitpush.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.arch.lifecycle.ViewModel
import android.content.Intent
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.brinotia.bitpush.R
import com.brinotia.bitpush.ServiceLocator
import com.brinotia.bitpush.ViewModel.LoginViewModel
import com.brinotia.bitpush.activity.BpRegistActivity
import com.brinotia.bitpush.activity.BpResetPwdActivity
import com.brinotia.bitpush.repository.Status
import com.brinotia.bitpush.util.NetWorkViewUtil
import com.brinotia.bitpush.util.Utils
import com.brinotia.bitpush.vo.LoginPost
import com.brinotia.bitpush.vo.PhoneBean
import com.brinotia.bitpush.widgets.CustomProgressDialog
import com.google.gson.Gson

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class BpLoginAccountFragment : BasicFragment(), View.OnClickListener, TextWatcher {
    private lateinit var get_code_button: MaterialButton
    private lateinit var phone_edit_text: TextInputEditText
    private lateinit var code_edit_text: TextInputEditText
    private lateinit var code_text_input: TextInputLayout
    private lateinit var phone_text_input: TextInputLayout
    private lateinit var customProgressDialog: CustomProgressDialog
    /**
     * Assigned in onCreateView through getViewModel; onClick calls refreshCode and login on it, so
     * clicks before view creation would fail.
     */
    private lateinit var model: LoginViewModel
    private lateinit var tv_phone_area: TextView

    /**
     * Holds only the latest countdown's subscription, so onDestroy and onComplete can cancel it.
     */
    var mSubscription: Subscription? = null
    /**
     * Built in initCustomOptionPicker during onCreateView; onClick shows it with a non-null
     * assertion that relies on that order.
     */
    var pickerView: OptionsPickerView<PhoneBean>? = null


    override  fun onDestroy() {
        // Cancelling stops further interval ticks from reaching the subscriber, which touches the
        // button and resources after the fragment is gone.
        mSubscription?.cancel()
        super.onDestroy()
    }

    /**
     * The first tick comes at once, then one per second, and take(59) passes counts 0..58, which
     * map to 59..1. The button therefore reads "59s后重发" down to "1s后重发", and onComplete then
     * restores it.
     */
    fun timer() {
//倒计时完成后恢复按钮文字状态
        Flowable.interval(0, 1, TimeUnit.SECONDS)
                .onBackpressureBuffer()
                .take(59)
                .map<Long> { count -> 59 - count!! }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Long> {
                    // Runs before the first tick, so the button is disabled and greyed before any
                    // countdown text shows. Requesting Long.MAX_VALUE lets every tick through
                    // without further demand.
                    override fun onSubscribe(s: Subscription?) {
                        get_code_button.isEnabled = false
                        get_code_button.setTextColor(resources.getColor(R.color.c_8d8d8d))
                        mSubscription = s
                        s?.request(java.lang.Long.MAX_VALUE)

                    }

                    override fun onNext(count: Long?) {
                        get_code_button.text = "${count}s后重发"
                    }

                    // Completion follows the 59th value, so the button is enabled again about 58
                    // seconds after the code request succeeded.
                    override fun onComplete() {
                        get_code_button.text = getString(R.string.re_get_code)
                        get_code_button.isEnabled = true
                        get_code_button.setTextColor(resources.getColor(R.color.textColorPrimary))
                        mSubscription?.cancel()
                    }

                    override fun onError(t: Throwable?) {
                        t?.printStackTrace()
                    }

                })


    }

    /**
     * One watcher serves both fields, so focus tells which field changed. This only clears an
     * error once the field has non-blank text; errors themselves are set in onClick.
     */
    override fun afterTextChanged(editable: Editable?) {
        if (phone_edit_text.isFocused) {
            val phoneContent = phone_edit_text.text!!.toString()
            // Trimming every char up to a space removes spaces and control characters, so a
            // whitespace-only entry still counts as empty.
            if (!TextUtils.isEmpty(phoneContent.trim { it <= ' ' })) {
                phone_text_input.error = null
                phone_text_input.isErrorEnabled = false
            }
        }
        if (code_edit_text.isFocused) {
            val codeContent = code_edit_text.text.toString()
            if (!TextUtils.isEmpty(codeContent.trim())) {
                code_text_input.error = null
                code_text_input.isErrorEnabled = false
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * The JSON is read through Utils.getJson with the activity and parsed by Gson into PhoneBean
     * items. The resulting list both fills the picker and is indexed by the select listener.
     */
    private fun initCustomOptionPicker() {
        val gson = Gson()
        val json = Utils.getJson("phone_code.json", activity)
        val phoneBeans = gson.fromJson(json, Array<PhoneBean>::class.java)
        val phoneList = phoneBeans.toList()


        // options1 is the chosen first-level index. Its bean's code goes into tv_phone_area, which
        // onClick later prefixes to the phone number.
        pickerView = OptionsPickerBuilder(activity, OnOptionsSelectListener { options1, _, _, _ ->
            //返回的分别是三个级别的选中位置
            phoneList[options1].pickerViewText
            tv_phone_area.text = phoneList[options1].code
        })
            .setLayoutRes(R.layout.pickerview_custom_options, object : CustomListener {
                override fun customLayout(v: View) {
                    val tvSubmit = v.findViewById<TextView>(R.id.tv_finish)
                    tvSubmit.setOnClickListener(this@BpLoginAccountFragment)
                    val ivCancel = v.findViewById<ImageView>(R.id.iv_cancel)
                    ivCancel.setOnClickListener(this@BpLoginAccountFragment)
                }

            })
            .isDialog(true) //是否显示为对话框样式
            .build<PhoneBean>()
        pickerView!!.setPicker(phoneList)

    }

    override fun onClick(view: View?) {
        when (view?.id) {

            R.id.iv_cancel -> pickerView?.dismiss()
            R.id.tv_finish -> {
                // returnData passes the current selection to the select listener, so the area code
                // text updates before the dialog closes.
                pickerView?.returnData()
                pickerView?.dismiss()
            }
            R.id.tv_phone_area -> pickerView!!.show()
            // While the countdown runs the button is disabled, so a new code request can only
            // start after onComplete.
            R.id.get_code_button -> {
                val phoneContent = phone_edit_text.text!!.toString()
                if (TextUtils.isEmpty(phoneContent.trim { it <= ' ' })) {
                    phone_text_input.error = getString(R.string.bp_error_phone)
                    return
                }

                phone_text_input.error = null
                phone_text_input.isErrorEnabled = false
                // Both parts are trimmed and joined with no separator. An area text of "+86" and a
                // phone of "13800000000" give "+8613800000000".
                model.refreshCode(tv_phone_area.text.toString().trim() +phone_edit_text.text.toString().trim() )
            }

            R.id.regist_button -> {
                val intent = Intent(activity, BpRegistActivity::class.java)
                startActivity(intent)
            }
            R.id.forget_pwd_button -> {
                val intent = Intent(activity, BpResetPwdActivity::class.java)
                startActivity(intent)
            }
            // The phone is checked before the code, and each failure returns at once, so a click
            // shows at most one new error.
            R.id.login_button -> {
                val phoneContent = phone_edit_text.text!!.toString()
                if (TextUtils.isEmpty(phoneContent.trim { it <= ' ' })) {
                    phone_text_input.error = getString(R.string.bp_error_phone)
                    return
                }
                phone_text_input.error = null
                phone_text_input.isErrorEnabled = false
                val codeContent = code_edit_text.text.toString()
                if (TextUtils.isEmpty(codeContent.trim())) {
                    code_text_input.error = "验证码不能为空"
                    return
                }
                code_text_input.error = null
                code_text_input.isErrorEnabled = false
                // The same area-plus-number string used for the code request is paired with the
                // trimmed code.
                model.login(LoginPost(tv_phone_area.text!!.toString().trim() + phone_edit_text.text!!.toString().trim(),code_edit_text.text!!.toString().trim()))
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.activity_bp_login_code, container, false)
        get_code_button = view.findViewById(R.id.get_code_button)
        phone_edit_text = view.findViewById(R.id.phone_edit_text)
        code_edit_text = view.findViewById(R.id.code_edit_text)
        code_text_input = view.findViewById(R.id.code_text_input)
        phone_text_input = view.findViewById(R.id.phone_text_input)
        tv_phone_area = view.findViewById(R.id.tv_phone_area)

        // The picker must exist before tv_phone_area gets its click listener, since that click
        // shows pickerView with a non-null assertion.
        initCustomOptionPicker()



        view.findViewById<MaterialButton>(R.id.get_code_button).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.login_button).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.regist_button).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.forget_pwd_button).setOnClickListener(this)
        tv_phone_area.setOnClickListener(this)

        view.findViewById<TextInputEditText>(R.id.phone_edit_text).addTextChangedListener(this)
        view.findViewById<TextInputEditText>(R.id.code_edit_text).addTextChangedListener(this)


        // The dialog needs the host activity, so this runs only while the fragment is attached.
        customProgressDialog = CustomProgressDialog(activity!!)
        model = getViewModel()
        // This stream tracks the code request. Only SUCCESS starts the countdown, and every state,
        // success included, goes to the progress dialog helper.
        model.networkStateCode.observe(this, Observer { networkState ->
            if (networkState?.status == Status.SUCCESS) {
                timer()
            }
            NetWorkViewUtil.networkStateView(customProgressDialog, networkState)
        })
        model.networkState.observe(this, Observer { networkState ->
            NetWorkViewUtil.networkStateView(customProgressDialog, networkState)
        })
        // Any emitted value closes the host activity, whatever its content.
        model.data.observe(this, Observer { _ ->

            activity?.finish()

        })
        return  view
    }


    /**
     * The factory builds LoginViewModel with the login repository from ServiceLocator.
     * ViewModelProviders keeps one instance per fragment, so the factory runs only when none
     * exists yet.
     */
    private fun getViewModel(): LoginViewModel {
        return ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                val repository = ServiceLocator.instance(activity!!.applicationContext).repositoryLogin
                return LoginViewModel(repository) as T
            }
        }).get(LoginViewModel::class.java)
    }
}
