/*
 * Declares Room queries on the categories table: getAll returns observable LiveData, insertAll
 * replaces rows whose primary key already exists, and deleteAll empties the table.
 */
package com.brinotia.bitpush.db

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import com.brinotia.bitpush.vo.Categories

@Dao
public interface BitpushDao {
    @Query("SELECT * FROM categories")
    fun getAll(): LiveData<List<Categories>>

     @Insert(onConflict = OnConflictStrategy.REPLACE)
     fun insertAll(categories: List<Categories>)

     @Query("DELETE FROM categories")
     fun deleteAll()
 }
