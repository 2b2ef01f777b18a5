/*
 * Maps a NetworkState onto a progress dialog and short toasts. RUNNING shows the dialog, SUCCESS
 * and FAILED dismiss it, and FAILED toasts the message. The two helpers differ only in how they
 * handle SUCCESS.
 */
package com.brinotia.bitpush.util

import android.text.TextUtils
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.repository.Status
import com.brinotia.bitpush.widgets.CustomProgressDialog

open class NetWorkViewUtil {

    companion object {
        fun networkStateView(customProgressDialog: CustomProgressDialog,networkState:NetworkState?) {
            // A null state or any other status falls to else and changes nothing, so the dialog
            // stays as it was.
            when (networkState?.status) {
                Status.RUNNING -> {
                    customProgressDialog.show()
                }
                Status.SUCCESS -> {
                    // An empty or null success message is replaced by a fixed Chinese "operation
                    // succeeded" text.
                    if(TextUtils.isEmpty(networkState?.msg))
                        ToastUtil.getIstance().showToastShort(customProgressDialog.context, "操作成功！")
                    else
                        ToastUtil.getIstance().showToastShort(customProgressDialog.context, networkState?.msg)
                    customProgressDialog.dismiss()
                }
                Status.FAILED -> {
                    ToastUtil.getIstance().showToastShort(customProgressDialog.context, networkState?.msg)
                    customProgressDialog.dismiss()
                }
                else -> {}
            }
        }
        fun networkStateView1(customProgressDialog: CustomProgressDialog,networkState:NetworkState?) {
            when (networkState?.status) {
                Status.RUNNING -> {
                    customProgressDialog.show()
                }
                // Unlike networkStateView, success here shows no toast.
                Status.SUCCESS -> {
                    customProgressDialog.dismiss()
                }
                Status.FAILED -> {
                    ToastUtil.getIstance().showToastShort(customProgressDialog.context, networkState?.msg)
                    customProgressDialog.dismiss()
                }
                else -> {}
            }
        }

    }


}
