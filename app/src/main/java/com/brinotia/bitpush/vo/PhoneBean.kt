package com.brinotia.bitpush.vo

import com.contrarywind.interfaces.IPickerViewData

/**
 * An entry of assets/phone_code.json: country name and dialling code such as "+86".
 */
data class PhoneBean(val name: String, val code: String) : IPickerViewData {
    override fun getPickerViewText(): String = "$name $code"
}
