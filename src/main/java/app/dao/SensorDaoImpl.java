package app.dao;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.SensorRecord;

import java.util.Collections;
import java.util.List;

/**
 * Rows of SensorEntityRoom: the record's created string is the timestamp column and its numeric
 * timestamp the uid.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SensorDaoImpl implements SensorDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SensorRecord> __insertionAdapterOfSensorRecord;

  private final EntityDeletionOrUpdateAdapter<SensorRecord> __deletionAdapterOfSensorRecord;

  public SensorDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSensorRecord = new EntityInsertionAdapter<SensorRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif sends a uid of 0 as NULL, so the table assigns the key itself.
        return "INSERT OR ABORT INTO `SensorEntityRoom` (`x`,`y`,`z`,`type`,`metadata`,`timestamp`,`uid`) VALUES (?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SensorRecord value) {
        stmt.bindDouble(1, value.getX());
        stmt.bindDouble(2, value.getY());
        // A null z is stored as NULL, and readRow turns it back into null.
        if (value.getZ() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getZ());
        }
        stmt.bindString(4, value.getType());
        if (value.getMetadata() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMetadata());
        }
        // created goes to the timestamp column and the numeric timestamp to uid; readRow maps them
        // back the same way.
        stmt.bindString(6, value.getCreated());
        stmt.bindLong(7, value.getTimestamp());
      }
    };
    this.__deletionAdapterOfSensorRecord = new EntityDeletionOrUpdateAdapter<SensorRecord>(__db) {
      @Override
      public String createQuery() {
        // Deletes by uid, which holds the record's numeric timestamp. A record with timestamp 0
        // matches no row.
        return "DELETE FROM `SensorEntityRoom` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SensorRecord value) {
        stmt.bindLong(1, value.getTimestamp());
      }
    };
  }

  @Override
  public void insert(final SensorRecord... sensor) {
    __db.assertNotSuspendingTransaction();
    // All records go in one transaction: if any insert fails, endTransaction rolls back the rest.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSensorRecord.insert(sensor);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final SensorRecord... sensors) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple counts the rows removed; a record not in the table adds 0.
      _total += __deletionAdapterOfSensorRecord.handleMultiple(sensors);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public SensorRecord[] getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM SensorEntityRoom", 0);
    // Runs on the calling thread and throws inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The array is sized by getCount; an empty table gives an empty array.
      final SensorRecord[] _result = new SensorRecord[_cursor.getCount()];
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

  // Looks columns up by name, so any column order works; a missing column throws.
  private static SensorRecord readRow(Cursor _cursor) {
    final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
    final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
    final int _cursorIndexOfZ = CursorUtil.getColumnIndexOrThrow(_cursor, "z");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
    final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
    // x, y and z are read back as floats; a NULL z becomes null.
    final SensorRecord _item = new SensorRecord(_cursor.getFloat(_cursorIndexOfX), _cursor.getFloat(_cursorIndexOfY), _cursor.isNull(_cursorIndexOfZ) ? null : _cursor.getFloat(_cursorIndexOfZ), _cursor.getString(_cursorIndexOfType));
    _item.setMetadata(_cursor.isNull(_cursorIndexOfMetadata) ? null : _cursor.getString(_cursorIndexOfMetadata));
    _item.setCreated(_cursor.getString(_cursorIndexOfTimestamp));
    _item.setTimestamp(_cursor.getLong(_cursorIndexOfUid));
    return _item;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
