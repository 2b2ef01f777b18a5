package com.brinotia.bitpush.vo

import com.google.gson.annotations.SerializedName

/**
 * The JSON key is spelled "catgory_id", and the annotation must match it.
 */
data class Categories(@SerializedName("catgory_id")
                      val catgory_id: String,
                      @SerializedName("name")
                      val name: String
)
