/*
 * Category entry whose isSelected flag can change after construction.
 */
package com.brinotia.bitpush.vo

data class CategoriesFollow (val category_id: String,var isSelected:Boolean,val category_name:String) {
}
