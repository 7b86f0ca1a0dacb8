package app.dao;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.WifiRecord;

import java.util.Collections;
import java.util.List;

/**
 * Rows of WifiEntityRoom: the record's created string is the timestamp column and its numeric
 * timestamp the uid.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WifiDaoImpl implements WifiDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WifiRecord> __insertionAdapterOfWifiRecord;

  private final EntityDeletionOrUpdateAdapter<WifiRecord> __deletionAdapterOfWifiRecord;

  public WifiDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWifiRecord = new EntityInsertionAdapter<WifiRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif sends a uid of 0 as NULL, so the table assigns the key itself.
        return "INSERT OR ABORT INTO `WifiEntityRoom` (`ssdi`,`metadata`,`timestamp`,`uid`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WifiRecord value) {
        stmt.bindString(1, value.getSsdi());
        if (value.getMetadata() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMetadata());
        }
        // created goes to the timestamp column and the numeric timestamp to uid; readRow maps them
        // back the same way.
        stmt.bindString(3, value.getCreated());
        stmt.bindLong(4, value.getTimestamp());
      }
    };
    this.__deletionAdapterOfWifiRecord = new EntityDeletionOrUpdateAdapter<WifiRecord>(__db) {
      @Override
      public String createQuery() {
        // Deletes by uid, which holds the record's numeric timestamp. A record with timestamp 0
        // matches no row.
        return "DELETE FROM `WifiEntityRoom` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WifiRecord value) {
        stmt.bindLong(1, value.getTimestamp());
      }
    };
  }

  @Override
  public void insert(final WifiRecord... wifi) {
    __db.assertNotSuspendingTransaction();
    // All records go in one transaction: if any insert fails, endTransaction rolls back the rest.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWifiRecord.insert(wifi);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final WifiRecord... wifis) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple counts the rows removed; a record not in the table adds 0.
      _total += __deletionAdapterOfWifiRecord.handleMultiple(wifis);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public WifiRecord[] getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM WifiEntityRoom", 0);
    // Runs on the calling thread and throws inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The array is sized by getCount; an empty table gives an empty array.
      final WifiRecord[] _result = new WifiRecord[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        _result[_index++] = readRow(_cursor);
      }
      return _result;
    } finally {
      // Releasing returns the statement to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks columns up by name; a missing column throws.
  private static WifiRecord readRow(Cursor _cursor) {
    final int _cursorIndexOfSsdi = CursorUtil.getColumnIndexOrThrow(_cursor, "ssdi");
    final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
    final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
    final WifiRecord _item = new WifiRecord(_cursor.getString(_cursorIndexOfSsdi));
    _item.setMetadata(_cursor.isNull(_cursorIndexOfMetadata) ? null : _cursor.getString(_cursorIndexOfMetadata));
    _item.setCreated(_cursor.getString(_cursorIndexOfTimestamp));
    _item.setTimestamp(_cursor.getLong(_cursorIndexOfUid));
    return _item;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
