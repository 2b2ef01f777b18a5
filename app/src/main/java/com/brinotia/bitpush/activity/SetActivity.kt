/*
 * Settings screen where the signed-in user changes their nickname, binds a phone number, changes
 * their password or replaces their avatar, using values held in UserCache. initDialog builds three
 * dialogs and connects their fields and buttons. Each OK button sets netType and then sends a
 * parameter map through ResetPwdViewModel.resetPwd. A single networkState observer uses netType to
 * decide which cache value and label to update and which dialog to close. A separate
 * LoginViewModel sends the verification code request, and when it succeeds the resend button runs
 * a countdown. The avatar goes through ImagePicker, is shown at once, and is then uploaded through
 * upLoadFile.
 */
package com.brinotia.bitpush.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.brinotia.bitpush.MyApplication
import com.brinotia.bitpush.R
import com.brinotia.bitpush.ServiceLocator
import com.brinotia.bitpush.ViewModel.LoginViewModel
import com.brinotia.bitpush.ViewModel.ResetPwdViewModel
import com.brinotia.bitpush.repository.Status
import com.brinotia.bitpush.selectpic.SelectDialog
import com.brinotia.bitpush.util.NetWorkViewUtil
import com.brinotia.bitpush.util.Utils
import com.brinotia.bitpush.vo.PhoneBean
import com.brinotia.bitpush.vo.UserCache
import com.brinotia.bitpush.widgets.CustomProgressDialog
import com.google.gson.Gson
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

/**
 * The rows and the picker's custom buttons all send clicks to onClick, and one TextWatcher
 * instance listens to all six dialog inputs, so each callback has to work out for itself which
 * view it is handling.
 */
class SetActivity : BasicActivity(), View.OnClickListener,TextWatcher {
    /**
     * Stays null until initCustomOptionPicker builds it. The area-code label's click handler and
     * the finish/cancel buttons depend on it existing by then.
     */
    var pickerView: OptionsPickerView<PhoneBean>? = null
    private lateinit var customProgressDialog: CustomProgressDialog
    /**
     * Request code sent by both clickHeader options. onActivityResult accepts a picked image only
     * when it returns with this code.
     */
    val REQUEST_CODE_SELECT = 100
    val REQUEST_CODE_PREVIEW = 101
    private val maxImgCount = 1 //允许选择图片最大数
    /**
     * The most recent list of items returned from ImageGridActivity. Only the first item is ever
     * used.
     */
    internal var images: ArrayList<ImageItem>? = null
    private var urlHeader:String?=null
    private lateinit var model: ResetPwdViewModel
    private lateinit var modelLogin: LoginViewModel
    private lateinit var dialogNickName: MaterialDialog
    private lateinit var dialogPhone: MaterialDialog
    private lateinit var dialogPwd: MaterialDialog
    private lateinit var nick_text_input: TextInputLayout
    private lateinit var nick_edit_text: TextInputEditText
    private lateinit var password_text_input: TextInputLayout
    private lateinit var password_edit_text: TextInputEditText
    private lateinit var password_text_input_1: TextInputLayout
    private lateinit var password_edit_text_1: TextInputEditText
    private lateinit var password_text_input_2: TextInputLayout
    private lateinit var password_edit_text_2: TextInputEditText
    /**
     * Every dialog's OK handler writes this just before it calls resetPwd. The shared networkState
     * observer reads it when the response arrives to pick which dialog succeeded.
     */
    var netType = 0//0修改昵称,1绑定或重新绑定手机号,2重置密码
    private lateinit var tv_phone_area: TextView
    private lateinit var phone_text_input: TextInputLayout
    private lateinit var phone_edit_text: TextInputEditText
    private lateinit var code_text_input: TextInputLayout
    private lateinit var code_edit_text: TextInputEditText
    private lateinit var get_code_button: MaterialButton
    /**
     * Holds the running countdown so that a later stage, or onDestroy, can cancel it.
     */
    var mSubscription : Subscription?=null

    /**
     * Cancels the countdown first, so no further tick writes to get_code_button after the screen
     * has been destroyed.
     */
    override fun onDestroy() {
        mSubscription?.cancel()
        super.onDestroy()
    }

    /**
     * interval(0, 1s) emits 0, 1, 2, … starting at once. take(59) keeps 0..58 and map turns them
     * into 59..1. The button therefore shows 59 immediately, counts down once per second to 1, and
     * is then re-enabled in onComplete about 58 seconds after the start.
     */
    fun timer(){
        Flowable.interval(0,1, TimeUnit.SECONDS)
            .onBackpressureBuffer()
            .take(59)
            .map {
                    aLong -> 59 - aLong
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :Subscriber<Long>{
                override fun onComplete() {//执行onComplete后 范围内的数据全部回调完成
                    // Once the range has finished, the button text changes from the countdown to
                    // the re-get label and the button can be pressed again.
                    get_code_button.text = getString(R.string.re_get_code)
                    get_code_button.isEnabled = true
                    get_code_button.setTextColor(resources.getColor(R.color.textColorPrimary))
                    mSubscription?.cancel()
                }

                override fun onSubscribe(s: Subscription?) {//对一个新的订阅者做出反应
                    get_code_button.isEnabled = false
                    get_code_button.setTextColor(resources.getColor(R.color.c_8d8d8d))
                    // The subscription is stored before the first item is requested, so onDestroy
                    // can cancel it from the very first tick.
                    mSubscription = s
                    // Requesting Long.MAX_VALUE turns off backpressure on the subscriber side. At
                    // most 59 items ever arrive.
                    s?.request(Long.MAX_VALUE)
                }

                override fun onNext(t: Long?) {//从Flowable发出一条数据的时候
                    // t is a number of seconds between 59 and 1, and the suffix is appended right
                    // after it.
                    get_code_button.text = t.toString() + "s后重发"
                }

                override fun onError(t: Throwable?) {
                    t?.printStackTrace()
                }

            })


    }


    /**
     * Fills the labels from UserCache, wires up the observers, and then builds the picker, the
     * image settings and the dialogs. Every lateinit dialog view is assigned in initDialog, so a
     * click only reaches those views after onCreate has finished.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set)
        Utils.setUpToolbar(this, "设置")

        findViewById<TextView>(R.id.tv_cache_size).text = UserCache.nickname_cache
        // The phone row shows only whether a number is bound ("去绑定" when none is cached, "已绑定"
        // otherwise) and never shows the number itself.
        if (TextUtils.isEmpty(UserCache.phone_cache)){
            findViewById<TextView>(R.id.tv_cache_size_1).text = "去绑定"
        }else{
            findViewById<TextView>(R.id.tv_cache_size_1).text = "已绑定"
        }

        if (TextUtils.isEmpty(UserCache.profile_cache)){
            // When no profile URL is cached, the launcher icon is shown as the avatar.
            MyApplication.glideImageLoader.displayImageHeader1(this@SetActivity, R.mipmap.ic_launcher, findViewById(R.id.iv_header))
        }else{
            MyApplication.glideImageLoader.displayImageHeader(this@SetActivity, UserCache.profile_cache, findViewById(R.id.iv_header))
        }

        customProgressDialog = CustomProgressDialog(this@SetActivity)
        findViewById<LinearLayout>(R.id.header_button).setOnClickListener(this@SetActivity)
        findViewById<LinearLayout>(R.id.ll_nick_name).setOnClickListener(this@SetActivity)
        findViewById<LinearLayout>(R.id.ll_phone).setOnClickListener(this@SetActivity)
        findViewById<LinearLayout>(R.id.ll_pwd).setOnClickListener(this@SetActivity)
        model = getViewModel()
        modelLogin = getViewModelLogin()
        // This observer belongs to the verification-code request only. The countdown starts when
        // the request reports SUCCESS, not when the button is pressed, so a failed request leaves
        // the button usable.
        modelLogin.networkStateCode.observe(this, Observer { networkState ->

            if (networkState?.status == Status.SUCCESS){
                timer()

            }

            NetWorkViewUtil.networkStateView(customProgressDialog, networkState)
        })
        // Tracks the avatar upload. It only drives the progress dialog, so the cache is not
        // changed here when an upload succeeds.
        model.networkStateUp.observe(this, Observer { networkState ->
            NetWorkViewUtil.networkStateView(customProgressDialog, networkState)
        })
        // A single observer serves all three resetPwd requests. After SUCCESS, netType chooses
        // which field is copied into UserCache and which dialog is closed. In every case the
        // progress dialog then reflects the state.
        model.networkState.observe(this, Observer { networkState ->

            if (networkState?.status == Status.SUCCESS){
                when (netType){
                    0 -> {
                        // The trimmed text is read again here rather than captured at submit time,
                        // so an edit made while the request is in flight becomes the cached
                        // nickname.
                        UserCache.nickname_cache = nick_edit_text.text!!.toString().trim()
                        findViewById<TextView>(R.id.tv_cache_size).text = UserCache.nickname_cache
                        dialogNickName.dismiss()
                    }
                    1 -> {
                        // Only the local number is cached, without the area code, even though the
                        // request sent the area code and the number joined together.
                        UserCache.phone_cache = phone_edit_text.text!!.toString().trim()
                        findViewById<TextView>(R.id.tv_cache_size_1).text = "已绑定"
                        dialogPhone.dismiss()
                    }
                    2 -> {
                        // A password change touches neither the cache nor any label. The dialog
                        // simply closes.
                        dialogPwd.dismiss()
                    }
                }

            }
            NetWorkViewUtil.networkStateView(customProgressDialog, networkState)
        })
        initCustomOptionPicker()
        initImagePicker()
        initDialog()
    }

    /**
     * The callback does not say which field changed, so each input is checked for focus. An error
     * is cleared once that field meets the same rule its OK handler enforces. Errors are never set
     * here, only removed.
     */
    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        if (nick_edit_text.isFocused) {
            val s = nick_edit_text.text.toString()
            // The nickname error is cleared once the trimmed text is not empty, the rule submit
            // checks.
            if (!TextUtils.isEmpty(s.trim())) {
                nick_text_input.error = null
                nick_text_input.isErrorEnabled = false
            }
        }
        if (password_edit_text.isFocused) {
            val s = password_edit_text.text.toString()
            // Same check as the password submit handler, applied to the trimmed text, so typing a
            // password that becomes valid removes the red error straight away.
            if (Utils.isPasswordValid(s.trim())) {
                password_text_input.error = null
                password_text_input.isErrorEnabled = false
            }
        }
        if (password_edit_text_1.isFocused) {
            val s = password_edit_text_1.text.toString()
            if (Utils.isPasswordValid(s.trim())) {
                password_text_input_1.error = null
                password_text_input_1.isErrorEnabled = false
            }
        }
        if (password_edit_text_2.isFocused) {
            val s = password_edit_text_2.text.toString()
            if (Utils.isPasswordValid(s.trim())) {
                password_text_input_2.error = null
                password_text_input_2.isErrorEnabled = false
            }
        }
        if (phone_edit_text.isFocused) {
            // trim { it <= ' ' } also strips control characters, so input made only of whitespace
            // or control characters still counts as empty.
            if (!TextUtils.isEmpty(phone_edit_text.text!!.toString().trim { it <= ' ' })) {
                phone_text_input.error = null
                phone_text_input.isErrorEnabled = false
            }
        }
        if (code_edit_text.isFocused) {
            val s = code_edit_text.text.toString()
            if (!TextUtils.isEmpty(s.trim())) {
                code_text_input.error = null
                code_text_input.isErrorEnabled = false
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * Fills the area-code picker from phone_code.json, which is parsed with Gson into an array of
     * PhoneBean and then turned into a list. Choosing an entry writes that entry's code into
     * tv_phone_area, and the get-code and bind handlers put that text in front of the number.
     */
    private fun initCustomOptionPicker() {//条件选择器初始化，自定义布局
        val json = Utils.getJson("phone_code.json", this)

        val phoneList: List<PhoneBean> = Gson().fromJson(json, Array<PhoneBean>::class.java).toList()
        //条件选择器
        pickerView = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            //返回的分别是三个级别的选中位置
            phoneList[options1].pickerViewText
            // options1 is the index into phoneList. The other two levels go unused because only
            // one list is set.
            tv_phone_area.text = phoneList[options1].code
        })
                .setLayoutRes(R.layout.pickerview_custom_options, object: CustomListener {
                    // The custom layout's finish and cancel views are sent to the activity's
                    // onClick instead of being handled here.
                    override fun customLayout(v: View?) {
                        //自定义布局中的控件初始化及事件处理
                        val  tvSubmit: TextView
                        val ivCancel: ImageView
                        tvSubmit = v?.findViewById(R.id.tv_finish) as TextView
                        ivCancel =  v.findViewById(R.id.iv_cancel) as ImageView
                        tvSubmit.setOnClickListener(this@SetActivity)
                        ivCancel.setOnClickListener (this@SetActivity)
                    }
                }).isDialog(true)
                .build<PhoneBean>()
        // setPicker is called only after build, so the picker already exists when its data is
        // supplied.
        pickerView!!.setPicker(phoneList)
    }

    /**
     * Handles the settings rows and the picker's two custom buttons.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.header_button -> {
                clickHeader()
            }
            // Cancel closes the picker without firing the select listener, so tv_phone_area stays
            // as it was.
            R.id.iv_cancel -> pickerView?.dismiss()
            R.id.ll_nick_name -> dialogNickName.show()
            R.id.ll_phone ->{
                // The bind dialog opens only while no phone number is cached. Once a number is
                // bound, this row ignores taps.
                if ( TextUtils.isEmpty(UserCache.phone_cache)){
                    phone_text_input.error = null
                    phone_text_input.isErrorEnabled = false
                    code_text_input.error = null
                    code_text_input.isErrorEnabled = false
                    // Setting the text to null fires onTextChanged, but that only clears errors,
                    // so resetting the fields causes no side effects.
                    phone_edit_text.setText(null)
                    code_edit_text.setText(null)
                    phone_edit_text.requestFocus()
                    dialogPhone.show()
                }
            }
            R.id.ll_pwd ->{

                password_text_input.error = null
                password_text_input.isErrorEnabled = false
                password_text_input_1.error = null
                password_text_input_1.isErrorEnabled = false
                password_text_input_2.error = null
                password_text_input_2.isErrorEnabled = false
                password_edit_text.setText(null)
                password_edit_text_1.setText(null)
                password_edit_text_2.setText(null)
                password_edit_text.requestFocus()
                dialogPwd.show()
            }
            R.id.tv_finish -> {
                // returnData runs the OnOptionsSelectListener for the current selection, and that
                // is how the chosen code reaches tv_phone_area. The picker is closed after that.
                pickerView?.returnData()
                pickerView?.dismiss()
            }

        }
    }

    /**
     * Sets up the shared ImagePicker instance for a single circular crop: an 800×800 px focus
     * frame with the output saved at 1000×1000 px.
     */
    private fun initImagePicker() {
        val imagePicker = ImagePicker.getInstance()
        imagePicker.setShowCamera(true)                      //显示拍照按钮
        imagePicker.setMultiMode(false)     //单选
        imagePicker.setCrop(true)           //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true) //是否按矩形区域保存
        imagePicker.selectLimit = maxImgCount    //选中数量限制
        imagePicker.style = CropImageView.Style.CIRCLE
        imagePicker.focusWidth = 800              //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.focusHeight = 800             //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.outPutX = 1000               //保存文件的宽度。单位像素
        imagePicker.outPutY = 1000
    }

    /**
     * Builds the three dialogs and looks up their views through customView. Every lateinit view
     * field except the dialogs themselves is assigned here, so this must run before any click or
     * text callback touches one of them.
     */
    private fun initDialog() {
        dialogNickName = MaterialDialog.Builder(this)
                .titleGravity(GravityEnum.CENTER)
                .title("修改您的昵称")
                .customView(R.layout.layout_change_nick_name, false)
                .buttonsGravity(GravityEnum.CENTER)
                .build()
        dialogPhone = MaterialDialog.Builder(this)
                .titleGravity(GravityEnum.CENTER)
                .title("绑定手机号")
                .customView(R.layout.layout_bind_phone, false)
                .buttonsGravity(GravityEnum.CENTER)
                .build()
        dialogPwd = MaterialDialog.Builder(this)
                .titleGravity(GravityEnum.CENTER)
                .title("修改密码")
                .customView(R.layout.layout_change_pwd, false)
                .buttonsGravity(GravityEnum.CENTER)
                .build()
        dialogPhone.customView!!.let {
            tv_phone_area = it.findViewById(R.id.tv_phone_area)
        }
        dialogPhone.customView!!.let {
            phone_text_input = it.findViewById(R.id.phone_text_input)
        }
        dialogPhone.customView!!.let {
            phone_edit_text = it.findViewById(R.id.phone_edit_text)
        }
        dialogPhone.customView!!.let {
            get_code_button = it.findViewById(R.id.get_code_button)
        }
        dialogPhone.customView!!.let {
            code_edit_text = it.findViewById(R.id.code_edit_text)
        }
        dialogPhone.customView!!.let {
            code_text_input = it.findViewById(R.id.code_text_input)
        }

        // The picker was built in initCustomOptionPicker, which onCreate calls before this method,
        // so the !! succeeds here.
        tv_phone_area.setOnClickListener {
            pickerView!!.show()
        }
        get_code_button.setOnClickListener {
            // An empty number only shows an error. No code request is sent and the countdown does
            // not start.
            if (TextUtils.isEmpty(phone_edit_text.text!!.toString().trim { it <= ' ' })){
                phone_text_input.error = getString(R.string.bp_error_phone)
            }else{

                phone_text_input.error = null
                phone_text_input.isErrorEnabled = false
                // The area code and the local number are trimmed and joined with no separator. For
                // example, area "+1" and phone "5550100" produce "+15550100".
                modelLogin.refreshCode(tv_phone_area.text.toString().trim() + phone_edit_text.text.toString().trim())
            }


        }
        // The same activity instance is added as watcher to every field, which is why
        // onTextChanged tests focus.
        phone_edit_text.addTextChangedListener(this)
        code_edit_text.addTextChangedListener(this)
        dialogNickName.customView!!.let {
            nick_text_input = it.findViewById(R.id.nick_text_input)
        }
        dialogNickName.customView!!.let {
            nick_edit_text = it.findViewById(R.id.nick_edit_text)
        }
        nick_edit_text.addTextChangedListener(this)
        dialogPwd.customView!!.let {
            password_text_input = it.findViewById(R.id.password_text_input)
        }
        dialogPwd.customView!!.let {
            password_text_input_1 = it.findViewById(R.id.password_text_input_1)
        }
        dialogPwd.customView!!.let {
            password_text_input_2 = it.findViewById(R.id.password_text_input_2)
        }
        dialogPwd.customView!!.let {
            password_edit_text = it.findViewById(R.id.password_edit_text)
        }
        dialogPwd.customView!!.let {
            password_edit_text_1 = it.findViewById(R.id.password_edit_text_1)
        }
        dialogPwd.customView!!.let {
            password_edit_text_2 = it.findViewById(R.id.password_edit_text_2)
        }
        password_edit_text.addTextChangedListener(this)
        password_edit_text_1.addTextChangedListener(this)
        password_edit_text_2.addTextChangedListener(this)

        dialogNickName.customView!!.let {
            it.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                dialogNickName.dismiss()
            }

        }
        dialogPhone.customView!!.let {
            it.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                dialogPhone.dismiss()
            }

        }
        dialogPwd.customView!!.let {
            it.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                dialogPwd.dismiss()
            }
        }
        dialogNickName.customView!!.let {
            it.findViewById<TextView>(R.id.tv_ok).setOnClickListener {
                // netType is set before validation, so a rejected submit still leaves it at 0, but
                // no request goes out in that case.
                netType = 0
                val nickName = nick_edit_text.text!!.toString().trim()
                if (TextUtils.isEmpty(nickName)){
                    nick_text_input.error = "昵称不能为空"
                }else{
                    // Changing the nickname uses the resetPwd call with m set to user_edit. The
                    // endpoint is chosen by the m key, not by the method name.
                    model.resetPwd(hashMapOf("uid" to UserCache.id_cache,
                            "token" to UserCache.token_cache,
                            "m" to "user_edit",
                            "username" to nickName
                    ))
                }

            }
        }
        dialogPhone.customView!!.let {
            it.findViewById<TextView>(R.id.tv_ok).setOnClickListener {
                netType = 1
                // Checks run in order: phone first, then code. A code error is shown only once the
                // phone field is filled.
                if (TextUtils.isEmpty(phone_edit_text.text!!.toString().trim { it <= ' ' })){
                    phone_text_input.error = getString(R.string.bp_error_phone)
                }else{
                    phone_text_input.error = null
                    phone_text_input.isErrorEnabled = false
                    val code = code_edit_text.text.toString()
                    if (TextUtils.isEmpty(code.trim())) {
                        code_text_input.error = "验证码不能为空"
                    }else{
                        code_text_input.error = null
                        code_text_input.isErrorEnabled = false
                        val area = tv_phone_area.text!!.toString().trim()
                        val phone = phone_edit_text.text!!.toString().trim()
                        val code_ =  code_edit_text.text!!.toString().trim()

                        // mobilephone is sent as area+phone, the same joining used for the code
                        // request, while the observer later caches only the phone part.
                        model.resetPwd(hashMapOf("uid" to UserCache.id_cache,
                                "token" to UserCache.token_cache,
                                "m" to "user_bindingphone",
                                "mobilephone" to area+phone,
                                "code" to code_
                        ))
                    }
                }


            }
        }
        dialogPwd.customView!!.let {
            it.findViewById<TextView>(R.id.tv_ok).setOnClickListener {
                netType = 2

                val passStr = password_edit_text.text!!.toString().trim()
                val pwdStr = password_edit_text_1.text!!.toString().trim()
                val pwd2Str = password_edit_text_2.text!!.toString().trim()

                // The checks stop at the first failure, in the order old, new, confirm, then the
                // new/confirm match. For example, old "abc12345" with new "qwe12345" and confirm
                // "qwe12346" passes all three validity checks and fails only the match, so the
                // error appears on the confirm field.
                if (!(Utils.isPasswordValid(passStr))) {
                    password_text_input.error = getString(R.string.bp_error_password)
                } else if (!(Utils.isPasswordValid(pwdStr))) {
                    password_text_input_1.error = getString(R.string.bp_error_password)
                } else if (!(Utils.isPasswordValid(pwd2Str))) {
                    password_text_input_2.error = getString(R.string.bp_error_password)
                } else if (pwdStr != pwd2Str) {
                    password_text_input_2.error = getString(R.string.bp_error_password_1)
                }else{

                    // Only the old password and the first new entry are sent. The confirmation
                    // exists only for the local match check.
                    model.resetPwd(hashMapOf("uid" to UserCache.id_cache,
                            "token" to UserCache.token_cache,
                            "m" to "resetloginpass",
                            "oldpass" to  passStr,
                            "newpass" to pwdStr
                    ))
                }
            }
        }

    }

    /**
     * 修改资料（昵称、手机号、密码、头像）
     */
    private fun getViewModel(): ResetPwdViewModel {
        // ViewModelProviders returns the instance already stored for this activity when there is
        // one, so the factory runs only when none exists. Its repository comes from
        // ServiceLocator.
        return ViewModelProviders.of(this,
                object : ViewModelProvider.Factory {
                    // The factory ignores modelClass and always builds a ResetPwdViewModel. That
                    // is consistent only because get below asks for that exact class.
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        val resetPwdRepository = ServiceLocator.instance(this@SetActivity).repositoryResetPwd
                        @Suppress("UNCHECKED_CAST")
                        return ResetPwdViewModel(resetPwdRepository) as T
                    }
                }).get(ResetPwdViewModel::class.java)
    }
    /**
     * 获取验证码
     */
    private fun getViewModelLogin(): LoginViewModel {
        // Same pattern as getViewModel, but it builds the LoginViewModel whose refreshCode is used
        // for the verification code.
        return ViewModelProviders.of(this,
                object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        val repositoryLogin = ServiceLocator.instance(this@SetActivity).repositoryLogin
                        @Suppress("UNCHECKED_CAST")
                        return LoginViewModel(repositoryLogin) as T
                    }
                }).get(LoginViewModel::class.java)
    }
    /**
     * Result code 1004 together with REQUEST_CODE_SELECT and a non-null intent leads to the avatar
     * upload. Any other result leaves the screen unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 1005) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
            }
        } else if (resultCode == 1004) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                // The picked items are read from the extra_result_items extra and cast to a list
                // of ImageItem.
                images = data.getSerializableExtra("extra_result_items") as java.util.ArrayList<ImageItem>

                if (images != null){
                    if (images!!.size>0){
                        // The new avatar appears locally before the upload finishes, and it is not
                        // changed back whatever networkStateUp later reports.
                        MyApplication.glideImageLoader.displayImageHeader(this@SetActivity.applicationContext, images!![0].path, findViewById(R.id.iv_header))
                        // Uses the same uid/token/m map style as resetPwd, with upload carrying
                        // the local file path of the first picked image.
                        model.upLoadFile(hashMapOf("uid" to UserCache.id_cache,
                                "token" to UserCache.token_cache,
                                "m" to "upload_profile",
                                "upload" to images!![0].path
                        ))

                    }
                }


            }
        }
    }


    /**
     * The dialog is created either way, but it is shown only while the activity is not finishing,
     * which avoids showing a window for a screen that is already closing.
     */
    private fun showDialog(listener: SelectDialog.SelectDialogListener, names: List<String>) :SelectDialog{
        val dialog = SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names)
        if (!this.isFinishing()) {
            dialog.show()
        }
        return dialog
    }

    /**
     * The positions follow the order of the labels added to names: 0 opens the grid with the TAKE
     * extra, and 1 opens it without that extra. Both reset selectLimit on the shared ImagePicker
     * first, and both return through REQUEST_CODE_SELECT.
     */
    fun clickHeader(){
        val names = ArrayList<String>()
        names.add("拍照")
        names.add("相册")
        showDialog(object : SelectDialog.SelectDialogListener {
            override fun onItemClick(adapter: AdapterView<*>, view: View, position: Int, id: Long) {
                when(position){
                    0->{
                        val imagePicker = ImagePicker.getInstance()
                        imagePicker.selectLimit = maxImgCount
                        val intent = Intent(this@SetActivity, ImageGridActivity::class.java)
                        intent.putExtra("TAKE", true)
                        startActivityForResult(intent, REQUEST_CODE_SELECT)
                    }
                    1->{
                        val imagePicker = ImagePicker.getInstance()
                        imagePicker.selectLimit = maxImgCount
                        val intent = Intent(this@SetActivity, ImageGridActivity::class.java)
                        startActivityForResult(intent, REQUEST_CODE_SELECT)
                    }
                }
            }
        }, names)
    }

}
