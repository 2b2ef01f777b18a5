/*
 * Room entity for the categories table, keyed by catgory_id; Gson maps the JSON fields catgory_id
 * and name onto it.
 */
package com.brinotia.bitpush.vo

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "categories")
data class Categories(@SerializedName("catgory_id")
                      @PrimaryKey
                      val catgory_id: String,
                      @SerializedName("name")
                      val name: String
)
