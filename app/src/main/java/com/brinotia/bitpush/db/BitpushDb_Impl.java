/*
 * Supplies the database's open helper, invalidation tracker and DAO. createOpenHelper wraps a
 * RoomOpenHelper whose delegate does three jobs. It creates the categories table and Room's master
 * table at schema version 1. It checks an existing categories table against the expected columns.
 * It hooks up the invalidation tracker on open. The identity hash written into the master table is
 * the same value passed to RoomOpenHelper, which compares the two when the database opens. The DAO
 * is created lazily, once per database instance.
 */
package com.brinotia.bitpush.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Written by hand in the form Room 1.1.1's processor generates for BitpushDb, which cannot run in
 * this build; Room.databaseBuilder loads it by name.
 */
public class BitpushDb_Impl extends BitpushDb {
  private volatile BitpushDao _bitpushDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 given to the delegate is the schema version RoomOpenHelper checks against the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // catgory_id is the NOT NULL primary key, which is why the DAO's INSERT OR REPLACE
        // overwrites rows by id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`catgory_id` TEXT NOT NULL, `name` TEXT, PRIMARY KEY(`catgory_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash, which RoomOpenHelper reads back on open to confirm the
        // file matches this schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b2b1b75da4fe76d133c1134843564e4c\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `categories`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database and the invalidation tracker are set before any registered callback's
        // onOpen runs.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsCategories = new HashMap<String, TableInfo.Column>(2);
        // Expected columns: catgory_id as TEXT NOT NULL at primary-key position 1, and name as
        // nullable TEXT outside the key.
        _columnsCategories.put("catgory_id", new TableInfo.Column("catgory_id", "TEXT", true, 1));
        _columnsCategories.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategories = new TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final TableInfo _existingCategories = TableInfo.read(_db, "categories");
        // Any difference in columns, foreign keys or indices after a migration stops the open, and
        // the message lists both layouts.
        if (! _infoCategories.equals(_existingCategories)) {
          throw new IllegalStateException("Migration didn't properly handle categories(com.brinotia.bitpush.vo.Categories).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
      }
    }, "b2b1b75da4fe76d133c1134843564e4c", "b2b1b75da4fe76d133c1134843564e4c");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only categories is tracked, the one table that getAll observes.
    return new InvalidationTracker(this, "categories");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the delete, checkpoint and vacuum block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `categories`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpoints the write-ahead log after the delete. VACUUM runs only when no outer
      // transaction is still open, because SQLite refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BitpushDao bitpush() {
    // Double-checked locking: the volatile field makes a DAO built inside the synchronized block
    // visible to later reads that take no lock.
    if (_bitpushDao != null) {
      return _bitpushDao;
    } else {
      synchronized(this) {
        if(_bitpushDao == null) {
          _bitpushDao = new BitpushDao_Impl(this);
        }
        return _bitpushDao;
      }
    }
  }
}
