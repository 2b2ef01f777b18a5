/*
 * Implements the categories DAO on a RoomDatabase. Each insert batch and each delete runs in one
 * transaction, so a failure partway rolls the whole batch back. getAll returns LiveData that runs
 * its query when first observed and reruns it while observed whenever the invalidation tracker
 * reports a change to categories. The INSERT OR REPLACE statement overwrites any row with the same
 * catgory_id, so a list with duplicate ids keeps the last one.
 */
package com.brinotia.bitpush.db;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.brinotia.bitpush.vo.Categories;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Written by hand in the form Room 1.1.1's processor generates for BitpushDao, which cannot run in
 * this build.
 */
public class BitpushDao_Impl implements BitpushDao {
  private final RoomDatabase __db;

  /**
   * Holds the INSERT text and the binding of each Categories into it, so the compiled statement is
   * reused across rows.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCategories;

  /**
   * One compiled DELETE is shared across calls; acquire and release bracket each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public BitpushDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCategories = new EntityInsertionAdapter<Categories>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `categories`(`catgory_id`,`name`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Categories value) {
        // A null field binds SQL NULL. For catgory_id, the NOT NULL column then makes the insert
        // fail, and the batch's transaction ends without being marked successful.
        if (value.getCatgory_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCatgory_id());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM categories";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<Categories> categories) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfCategories.insert(categories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally, so the shared statement is returned even when the delete throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Categories>> getAll() {
    final String _sql = "SELECT * FROM categories";
    // Takes zero bind arguments. The query object lives as long as the LiveData and is released
    // only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<Categories>>() {
      private Observer _observer;

      @Override
      protected List<Categories> compute() {
        // Registered on the first compute and held in this field, because the tracker keeps only a
        // weak reference to the observer.
        if (_observer == null) {
          _observer = new Observer("categories") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Marks the LiveData stale so it recomputes and posts a fresh list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up once per query, not once per row; a missing column
          // throws.
          final int _cursorIndexOfCatgoryId = _cursor.getColumnIndexOrThrow("catgory_id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          // An empty table yields an empty list, never null.
          final List<Categories> _result = new ArrayList<Categories>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Categories _item;
            final String _tmpCatgory_id;
            _tmpCatgory_id = _cursor.getString(_cursorIndexOfCatgoryId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item = new Categories(_tmpCatgory_id,_tmpName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
