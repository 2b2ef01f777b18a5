/*
 * Base fragment that provides hideSoftKey, which asks the input method service to close the
 * keyboard for this fragment's window; with no host activity the call does nothing.
 */
package com.brinotia.bitpush.fragment

import android.content.Context
import android.support.v4.app.Fragment
import android.view.inputmethod.InputMethodManager

/**
 * Base of every fragment.
 */
open class BasicFragment : Fragment() {

    fun hideSoftKey() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view?.windowToken, 0)
    }
}
