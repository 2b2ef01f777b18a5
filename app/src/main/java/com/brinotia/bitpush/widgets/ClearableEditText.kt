/*
 * Keeps a clear icon in the end compound-drawable slot only while the field has text, and empties
 * the field when a touch is released over that icon. The init block sizes the icon and adds a
 * watcher. showClear swaps only the end slot. onTouchEvent checks that slot to tell whether the
 * icon is showing.
 */
package com.brinotia.bitpush.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * An EditText that shows a clear icon at its end while it holds text; tapping the icon empties it.
 */
class ClearableEditText : AppCompatEditText {
    /**
     * Null if the drawable cannot be loaded; the end slot is then always null, so taps are never
     * taken as clears.
     */
    private val clearDrawable: Drawable? =
            ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // setCompoundDrawables draws with the bounds already set, so the icon is sized here to a
        // line-high square; the first showClear also covers text set from XML, which the super
        // constructor applied before init runs.
        clearDrawable?.setBounds(0, 0, lineHeight, lineHeight)
        showClear(length() > 0)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                showClear(length() > 0)
            }
        })
    }

    private fun showClear(show: Boolean) {
        val drawables = compoundDrawables
        // Slots 0, 1 and 3 are passed back unchanged, so start, top and bottom drawables from the
        // layout survive.
        setCompoundDrawables(drawables[0], drawables[1], if (show) clearDrawable else null, drawables[3])
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A tap that ends on the icon clears the text instead of moving the cursor.
        if (event.action == MotionEvent.ACTION_UP && compoundDrawables[2] != null
                && event.x >= width - totalPaddingRight) {
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
