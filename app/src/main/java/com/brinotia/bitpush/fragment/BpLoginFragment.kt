/*
 * Shows a login form that checks input locally, sends credentials through LoginUserViewModel and
 * closes the host activity when a user result arrives. onCreateView must run first, because it
 * assigns all the lateinit fields that the click and text callbacks read. A click on login checks
 * both fields, then passes a request map to model.login. Network-state changes from the model
 * drive the progress dialog through NetWorkViewUtil. While typing, the fragment acts as its own
 * TextWatcher and only clears field errors; onClick is the only place that sets them.
 */
package com.brinotia.bitpush.fragment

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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brinotia.bitpush.R
import com.brinotia.bitpush.ServiceLocator
import com.brinotia.bitpush.ViewModel.LoginUserViewModel
import com.brinotia.bitpush.activity.BpRegistActivity
import com.brinotia.bitpush.activity.BpResetPwdActivity
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.util.NetWorkViewUtil
import com.brinotia.bitpush.util.Utils
import com.brinotia.bitpush.vo.User
import com.brinotia.bitpush.widgets.CustomProgressDialog

class BpLoginFragment : BasicFragment(), View.OnClickListener , TextWatcher{


    /**
     * All six lateinit fields are assigned in onCreateView; reading any of them before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var phone_edit_text: TextInputEditText
    private lateinit var password_edit_text: TextInputEditText
    private lateinit var password_text_input: TextInputLayout
    private lateinit var phone_text_input: TextInputLayout
    private lateinit var customProgressDialog :CustomProgressDialog
    private lateinit var model : LoginUserViewModel

    /**
     * Clears the error of the focused field once its input is valid.
     */
    override fun afterTextChanged(editable: Editable?) {
        // One watcher serves both fields, so focus decides which field was edited; an error is
        // only cleared here once the input passes the same check onClick applies.
        if (phone_edit_text.isFocused) {

            val username = phone_edit_text.text!!.toString()
            if (!TextUtils.isEmpty(username.trim())) {
                phone_text_input.error = null
                phone_text_input.isErrorEnabled = false
            }

        }
        if (password_edit_text.isFocused) {

            val password = password_edit_text.text.toString()
            if (Utils.isPasswordValid(password.trim())) {
                password_text_input.error = null
                password_text_input.isErrorEnabled = false
            }

        }
    }

    override fun onClick(v: View?) {

        // A null view or an unlisted id matches no branch and does nothing.
        when (v?.id) {

            R.id.login_button -> {
                //未输入数据
                val username = phone_edit_text.text!!.toString()
                // Trimming makes whitespace-only input count as empty; the early return leaves the
                // error shown and stops before the password check, so at most one field gets a new
                // error per click.
                if (TextUtils.isEmpty(username.trim())) {
                    phone_text_input.error = "邮箱或用户名不能为空"
                    return
                } else {
                    phone_text_input.error = null
                    phone_text_input.isErrorEnabled = false
                }
                //密码格式错误
                val password = password_edit_text.text.toString()
                // The password is checked after trimming, so surrounding spaces never decide
                // validity.
                if (!Utils.isPasswordValid(password.trim())) {
                    password_text_input.error = getString(R.string.bp_error_password)
                    return
                } else {
                    password_text_input.error = null
                    password_text_input.isErrorEnabled = false
                }
                // Both fields are read again and trimmed before sending, so "  alice  " goes out
                // as username "alice".
                val account = phone_edit_text.text!!.toString()
                val password1 = password_edit_text.text!!.toString()
                // The map carries the action name under key "m" together with the trimmed
                // credentials; the result comes back through model.data and model.networkState.
                model.login(
                    hashMapOf(
                        "m" to "user_login",
                        "username" to account.trim(),
                        "password" to password1.trim()
                    )
                )

            }
            R.id.regist_button -> {
                //注册
                startActivity(Intent(activity, BpRegistActivity::class.java))

            }
            R.id.forget_pwd_button -> {
                //忘记密码
                startActivity(Intent(activity, BpResetPwdActivity::class.java))

            }

        }

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var loginView = inflater.inflate(R.layout.activity_bp_login,container,false)

        phone_edit_text = loginView.findViewById<TextInputEditText>(R.id.phone_edit_text)
        password_edit_text = loginView.findViewById<TextInputEditText>(R.id.password_edit_text)
        password_text_input = loginView.findViewById<TextInputLayout>(R.id.password_text_input)
        phone_text_input = loginView.findViewById<TextInputLayout>(R.id.phone_text_input)

        loginView.findViewById<MaterialButton>(R.id.login_button).setOnClickListener(this)
        loginView.findViewById<MaterialButton>(R.id.regist_button).setOnClickListener(this)
        loginView.findViewById<MaterialButton>(R.id.forget_pwd_button).setOnClickListener(this)

        loginView.findViewById<TextInputEditText>(R.id.phone_edit_text).addTextChangedListener(this)
        loginView.findViewById<TextInputEditText>(R.id.password_edit_text).addTextChangedListener(this)

        // activity!! requires the fragment to be attached here; the dialog is shared with the
        // network-state observer below.
        customProgressDialog = CustomProgressDialog(activity!!)

        model = getViewModel()
        // Observers use the fragment as lifecycle owner, so updates are delivered only while it is
        // at least started.
        model.networkState.observe(this,object : Observer<NetworkState>{
            override fun onChanged(networkState: NetworkState?) {
                NetWorkViewUtil.networkStateView(customProgressDialog,networkState)
            }
        })

        model.data.observe(this,object : Observer<User> {
            override fun onChanged(t: User?) {
                // Any emitted value, including null, finishes the host activity; the value itself
                // is not inspected.
                activity?.finish()
            }

        })

        return loginView
    }

    /**
     * ViewModelProviders keeps one model per fragment, so the factory runs only when none exists
     * yet and later calls return the same instance.
     */
    private fun getViewModel() : LoginUserViewModel{
        return ViewModelProviders.of(this, object : ViewModelProvider.Factory{
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The cast to T holds only because LoginUserViewModel is the only class ever
                // requested from this factory.
                val repositoryLoginUser = ServiceLocator.instance(activity!!.applicationContext).repositoryLoginUser
                @Suppress("UNCHECKED_CAST")
                return LoginUserViewModel(repositoryLoginUser) as T
            }

        }).get(LoginUserViewModel::class.java)

    }

    /**
     * This method is called to notify you that, within <code>s</code>,
     * the <code>count</code> characters beginning at <code>start</code>
     * are about to be replaced by new text with length <code>after</code>.
     * It is an error to attempt to make changes to <code>s</code> from
     * this callback.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }


    /**
     * This method is called to notify you that, within <code>s</code>,
     * the <code>count</code> characters beginning at <code>start</code>
     * have just replaced old text that had length <code>before</code>.
     * It is an error to attempt to make changes to <code>s</code> from
     * this callback.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
