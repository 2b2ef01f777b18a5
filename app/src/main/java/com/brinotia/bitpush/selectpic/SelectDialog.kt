package com.brinotia.bitpush.selectpic

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView

import com.brinotia.bitpush.R

/**
 * A chooser at the bottom of the screen: one row per name and a cancel button. A row tap closes
 * the dialog and reports the row to the listener.
 */
class SelectDialog(activity: Activity, themeResId: Int,
                   private val listener: SelectDialogListener,
                   private val names: List<String>) : Dialog(activity, themeResId) {

    interface SelectDialogListener {
        fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_select_dialog)
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val list = findViewById<ListView>(R.id.lv_select)
        list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, names)
        list.setOnItemClickListener { parent, view, position, id ->
            dismiss()
            listener.onItemClick(parent, view, position, id)
        }
        findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
    }
}
