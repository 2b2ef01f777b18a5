/*
 * Defines the Room database that holds the Categories entity at schema version 1 and exposes its
 * DAO through bitpush(). Instances are built through create.
 */
package com.brinotia.bitpush.db

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context
import com.brinotia.bitpush.vo.Categories

@Database(entities = [(Categories::class)], version = 1, exportSchema = false)
public abstract class BitpushDb: RoomDatabase(){

    abstract fun bitpush(): BitpushDao

    companion object {


        /**
         * When useInMemory is true, the database lives only in memory and is lost when closed.
         * Otherwise it is stored in a file named BitpushDb.db.
         */
        fun create(context: Context, useInMemory: Boolean): BitpushDb {
            val databaseBuilder = if (useInMemory) {
                Room.inMemoryDatabaseBuilder(context, BitpushDb::class.java)
            } else {
                Room.databaseBuilder(context, BitpushDb::class.java, "BitpushDb.db")
            }
            // If the version changes and no migration is given, Room drops and recreates the
            // tables, so stored categories are lost.
            return databaseBuilder
                    .fallbackToDestructiveMigration()
                    .build()
        }
    }
 }
