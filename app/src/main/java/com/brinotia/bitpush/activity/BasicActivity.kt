/*
 * Gives every subclass a helper that closes the on-screen keyboard.
 */
package com.brinotia.bitpush.activity

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.view.inputmethod.InputMethodManager

/**
 * Base of every activity.
 */
open class BasicActivity : AppCompatActivity() {

    fun hideSoftKey() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The decor view's token stands for the whole window, so this works without knowing which
        // field has focus.
        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }
}
