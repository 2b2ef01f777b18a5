/*
 * Lets the user ask for a password reset by entering an email or username. onCreateView has to run
 * before any callback, because it binds the lateinit views, registers the fragment as click and
 * text listener, builds the ResetPwdViewModel and observes its networkState. A button click checks
 * the trimmed input, then builds a parameter map and passes it to model.resetPwd. The observer
 * hands every state to NetWorkViewUtil to drive the progress dialog. On SUCCESS it also shows a
 * toast and finishes the host activity, while typing in the focused field clears an earlier
 * empty-input error.
 */
package com.brinotia.bitpush.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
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

import com.brinotia.bitpush.R
import com.brinotia.bitpush.ServiceLocator
import com.brinotia.bitpush.ViewModel.ResetPwdViewModel
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.repository.Status
import com.brinotia.bitpush.util.NetWorkViewUtil
import com.brinotia.bitpush.util.ToastUtil
import com.brinotia.bitpush.widgets.CustomProgressDialog

class BpResetPwdFragment: BasicFragment(),View.OnClickListener,TextWatcher {


    private lateinit var change_pwd_button:MaterialButton
    private lateinit var phone_text_input:TextInputLayout
    private lateinit var phone_edit_text:TextInputEditText

    private lateinit var customProgressDialog: CustomProgressDialog

    private lateinit var model:ResetPwdViewModel

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The error is cleared only while the field has focus and its trimmed text is not empty:
        // typing "a" clears it, but typing only spaces leaves it.
        if (phone_edit_text.isFocused){
            // trim with it <= ' ' strips spaces and control characters from both ends.
            var mobile= phone_edit_text.text!!.toString().trim { it <= ' ' }
            if (! TextUtils.isEmpty(mobile)){
                phone_text_input.error = null
                phone_text_input.isErrorEnabled = false
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.change_pwd_button ->{
                var strMobile = phone_edit_text.text!!.toString()
                // Input made only of whitespace, such as "   ", counts as empty and shows the
                // error instead of sending a request.
                if (TextUtils.isEmpty(strMobile.trim())){
                    phone_text_input.error = "邮箱或用户名不能为空"
                }else{
                    // The map carries the action key "m" and the username, trimmed again, so "
                    // bob " is sent as "bob".
                    var map= HashMap<String ,String>()
                    map["m"] = "user_lostpassword"
                    map["username"] = phone_edit_text.text!!.toString().trim()

                    model.resetPwd(map)
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_bp_reset_pwd, container, false)
        change_pwd_button = view.findViewById(R.id.change_pwd_button)
        phone_edit_text = view.findViewById(R.id.phone_edit_text)
        phone_text_input = view.findViewById(R.id.phone_text_input)
        change_pwd_button.setOnClickListener(this)
        phone_edit_text.addTextChangedListener(this)

        // activity!! throws if the fragment is not attached when its view is created.
        customProgressDialog = CustomProgressDialog(activity!!)

        model = getViewModel()

        model.networkState.observe(this,object : Observer<NetworkState>{
            override fun onChanged(networkState: NetworkState?) {
                // A null state fails this check and goes to the else branch, so the dialog helper
                // also receives null.
                if (networkState?.status == Status.SUCCESS) {
                    NetWorkViewUtil.networkStateView(customProgressDialog, networkState)
                    ToastUtil.getIstance()
                        .showToastShort(activity, "重置密码链接已发送到您的邮箱")
                    // Finishing the host activity closes this screen once the reset request
                    // succeeds.
                    activity!!.finish()
                }else{
                    NetWorkViewUtil.networkStateView(customProgressDialog, networkState)
                }
            }
        })

        return view
    }

    /**
     * The factory ignores modelClass and always builds a ResetPwdViewModel from the ServiceLocator
     * repository. ViewModelProviders returns any existing instance for this fragment, so the
     * factory runs only when none exists yet.
     */
    private fun getViewModel(): ResetPwdViewModel {
        return ViewModelProviders.of(this,object : ViewModelProvider.Factory{
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return ResetPwdViewModel(ServiceLocator.instance(activity!!.applicationContext).repositoryResetPwd) as T
            }
        }).get(ResetPwdViewModel::class.java)
    }
}
