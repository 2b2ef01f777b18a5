/*
 * Provides a progress dialog; the context-only constructor applies the app's dialog theme,
 * inflates its layout, and blocks dismissal by tapping outside.
 */
package com.brinotia.bitpush.widgets

import android.app.Dialog
import android.content.Context

import com.brinotia.bitpush.R

class CustomProgressDialog : Dialog {

    constructor(context: Context) : super(context, R.style.DialogTheme) {
        init()
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {}

    internal fun init() {
        setContentView(R.layout.layout_dialog)
        setCanceledOnTouchOutside(false) //点击外部不消失
    }
}
