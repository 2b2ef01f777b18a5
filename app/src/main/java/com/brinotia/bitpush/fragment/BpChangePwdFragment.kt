/*
 * Collects a user name, the old password and a new password, checks them, and sends a
 * reset-password request through ResetPwdViewModel. onCreateView binds the views, registers this
 * fragment as the click and text listener, and observes the model's networkState. The view model
 * comes from a factory that takes the reset-password repository from ServiceLocator. On SUCCESS
 * the hosting activity is finished, and every state is passed to NetWorkViewUtil along with the
 * progress dialog. Input errors are shown on the TextInputLayouts and cleared once the focused
 * field becomes valid.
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
import com.brinotia.bitpush.repository.Status
import com.brinotia.bitpush.util.NetWorkViewUtil
import com.brinotia.bitpush.util.Utils
import com.brinotia.bitpush.widgets.CustomProgressDialog

class BpChangePwdFragment : BasicFragment(),View.OnClickListener, TextWatcher {


    private lateinit var change_pwd_button: MaterialButton
    private lateinit var phone_edit_text: TextInputEditText
    private lateinit var password_edit_text: TextInputEditText
    private lateinit var password_edit_text_1: TextInputEditText
    private lateinit var phone_text_input: TextInputLayout
    private lateinit var password_text_input: TextInputLayout
    private lateinit var password_text_input_1: TextInputLayout

    private lateinit var model: ResetPwdViewModel

    private lateinit var customProgressDialog: CustomProgressDialog
    /**
     * Only the focused field is checked again, so typing in one field never clears another field's
     * error. This method clears errors but never sets them.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (phone_edit_text.isFocused) {
            if (!TextUtils.isEmpty(phone_edit_text.text!!.toString().trim())) {
                phone_text_input.error = null
                phone_text_input.isErrorEnabled = false
            }
        }
        if (password_edit_text.isFocused) {
            if (Utils.isPasswordValid(password_edit_text.text.toString().trim())) {
                password_text_input.error = null
                password_text_input.isErrorEnabled = false
            }
        }
        if (password_edit_text_1.isFocused) {
            if (Utils.isPasswordValid(password_edit_text_1.text.toString().trim())) {
                password_text_input_1.error = null
                password_text_input_1.isErrorEnabled = false
            }
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.change_pwd_button) {
            // Change password button clicked
            val phone = phone_edit_text.text!!.toString().trim()
            val oldPassword = password_edit_text.text!!.toString().trim()
            val newPassword = password_edit_text_1.text!!.toString().trim()
            // The checks run in field order and stop at the first failure, so each click shows at
            // most one error. For example, an empty phone field skips both password checks.
            if (TextUtils.isEmpty(phone)) {
                phone_text_input.error = "邮箱或用户名不能为空"
            } else if (!Utils.isPasswordValid(oldPassword)) {
                password_text_input.error =
                        getString(R.string.bp_error_password)
            } else if (!Utils.isPasswordValid(newPassword)) {
                password_text_input_1.error =
                        getString(R.string.bp_error_password)
            } else {

                // The request map sets m to resetpass and adds the trimmed username, old password
                // and new password under their own keys.
                val map = HashMap<String,String>()
                map.put("m","resetpass")
                map.put("username",phone)
                map.put("oldpass",oldPassword)
                map.put("newpass",newPassword)

                model.resetPwd(map)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.activity_bp_change_pwd, container, false)
        change_pwd_button = rootView.findViewById(R.id.change_pwd_button)
        phone_edit_text = rootView.findViewById(R.id.phone_edit_text)
        password_edit_text = rootView.findViewById(R.id.password_edit_text)
        password_edit_text_1 = rootView.findViewById(R.id.password_edit_text_1)
        phone_text_input = rootView.findViewById(R.id.phone_text_input)
        password_text_input = rootView.findViewById(R.id.password_text_input)
        password_text_input_1 = rootView.findViewById(R.id.password_text_input_1)
        change_pwd_button.setOnClickListener(this)
        phone_edit_text.addTextChangedListener(this)
        password_edit_text.addTextChangedListener(this)
        password_edit_text_1.addTextChangedListener(this)

        // activity!! throws if the fragment is not attached to an activity.
        customProgressDialog = CustomProgressDialog(activity!!)

        model = getViewModel()
        // Because the fragment itself is the lifecycle owner, the subscription follows the
        // fragment's lifecycle, not the view's.
        model.networkState.observe(this, Observer { networkState ->

            if (networkState?.status == Status.SUCCESS) {
                // After a successful reset the screen closes, and the state is still passed to
                // networkStateView after that.
                activity!!.finish()
            }

            NetWorkViewUtil.networkStateView(customProgressDialog, networkState)
        })

        return rootView
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    private fun getViewModel(): ResetPwdViewModel {
        // The factory runs only when ViewModelProviders has no stored ResetPwdViewModel for this
        // fragment. So the repository is fetched once per view model, not on every onCreateView.
        return ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val repository = ServiceLocator.instance(activity!!.applicationContext).repositoryResetPwd
                return ResetPwdViewModel(repository) as T
            }
        }).get(ResetPwdViewModel::class.java)
    }



     }
