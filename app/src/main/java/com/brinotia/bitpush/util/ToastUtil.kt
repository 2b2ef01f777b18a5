/*
 * Shows short toasts through one shared instance reached with getIstance; the private constructor
 * means no other instance can be made.
 */
package com.brinotia.bitpush.util

import android.content.Context
import android.widget.Toast

class ToastUtil private constructor() {

    /**
     * A null context shows nothing.
     */
    fun showToastShort(context: Context?, msg: String?) {
        if (context == null) return
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    companion object {
        private val instance = ToastUtil()

        @JvmStatic
        fun getIstance() = instance
    }
}
