package app.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.LocationRecord;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;

/**
 * Rows of LocationEntityRoom: the record's created string is the timestamp column and its numeric
 * timestamp the uid (0 until stored).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LocationDaoImpl implements LocationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LocationRecord> __insertionAdapterOfLocationRecord;

  private final EntityDeletionOrUpdateAdapter<LocationRecord> __deletionAdapterOfLocationRecord;

  public LocationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocationRecord = new EntityInsertionAdapter<LocationRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif sends a uid of 0 as NULL, so the table assigns the key itself.
        return "INSERT OR ABORT INTO `LocationEntityRoom` (`latitude`,`longitude`,`accuracy`,`metadata`,`timestamp`,`uid`) VALUES (?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationRecord value) {
        stmt.bindDouble(1, value.getLatitude());
        stmt.bindDouble(2, value.getLongitude());
        // A null accuracy is stored as NULL, not 0, and readRow turns it back into null.
        if (value.getAccuracy() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getAccuracy());
        }
        if (value.getMetadata() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMetadata());
        }
        // created goes to the timestamp column and the numeric timestamp to uid; readRow maps them
        // back the same way.
        stmt.bindString(5, value.getCreated());
        stmt.bindLong(6, value.getTimestamp());
      }
    };
    this.__deletionAdapterOfLocationRecord = new EntityDeletionOrUpdateAdapter<LocationRecord>(__db) {
      @Override
      public String createQuery() {
        // Deletes by uid, which holds the record's numeric timestamp. A record with timestamp 0
        // matches no row, because inserts never store uid 0.
        return "DELETE FROM `LocationEntityRoom` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationRecord value) {
        stmt.bindLong(1, value.getTimestamp());
      }
    };
  }

  @Override
  public void insert(final LocationRecord... locations) {
    __db.assertNotSuspendingTransaction();
    // All records go in one transaction: if any insert fails, endTransaction rolls back the rest.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocationRecord.insert(locations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final LocationRecord... locations) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple counts the rows removed; a record not in the table adds 0.
      _total += __deletionAdapterOfLocationRecord.handleMultiple(locations);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LocationRecord[] getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM LocationEntityRoom", 0);
    // Runs on the calling thread and throws inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The array is sized by getCount, so the loop fills every slot; an empty table gives an
      // empty array.
      final LocationRecord[] _result = new LocationRecord[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        _result[_index++] = readRow(_cursor);
      }
      return _result;
    } finally {
      // Releasing returns the statement to Room's pool, so it must not be used afterwards.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flowable<LocationRecord> observeAll() {
    // Emits only the row with the highest uid, again after each change. An empty table emits
    // nothing, because null results are dropped.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM LocationEntityRoom ORDER BY uid DESC LIMIT 1", 0);
    return RoomFlowable.create(__db, new String[]{"LocationEntityRoom"}, new Callable<LocationRecord>() {
      @Override
      public LocationRecord call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return _cursor.moveToFirst() ? readRow(_cursor) : null;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Flowable<Integer> count() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM LocationEntityRoom", 0);
    return RoomFlowable.create(__db, new String[]{"LocationEntityRoom"}, new Callable<Integer>() {
      @Override
      public Integer call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // COUNT(*) returns exactly one row; the 0 applies only if the cursor is empty.
          return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Looks columns up by name, so any column order works; a missing column throws.
  private static LocationRecord readRow(Cursor _cursor) {
    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
    final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
    final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
    final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
    // Reads a NULL accuracy as null instead of 0.
    final Float _tmpAccuracy = _cursor.isNull(_cursorIndexOfAccuracy) ? null : _cursor.getFloat(_cursorIndexOfAccuracy);
    final LocationRecord _item = new LocationRecord(_cursor.getDouble(_cursorIndexOfLatitude),
        _cursor.getDouble(_cursorIndexOfLongitude), _tmpAccuracy);
    _item.setMetadata(_cursor.isNull(_cursorIndexOfMetadata) ? null : _cursor.getString(_cursorIndexOfMetadata));
    _item.setCreated(_cursor.getString(_cursorIndexOfTimestamp));
    _item.setTimestamp(_cursor.getLong(_cursorIndexOfUid));
    return _item;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
