package app.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.CellRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;

/**
 * Rows of StatisticEntityRoom: the record's created string is the timestamp column and its numeric
 * timestamp the uid.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StatisticDaoImpl implements CellDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CellRecord> __insertionAdapterOfCellRecord;

  public StatisticDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCellRecord = new EntityInsertionAdapter<CellRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif sends a uid of 0 as NULL, so the table assigns the key itself.
        return "INSERT OR ABORT INTO `StatisticEntityRoom` (`count`,`type`,`metadata`,`timestamp`,`uid`) VALUES (?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CellRecord value) {
        stmt.bindLong(1, value.getCount());
        // The record's name goes into the type column; readRow passes type back as the name
        // argument.
        stmt.bindString(2, value.getName());
        if (value.getMetadata() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMetadata());
        }
        stmt.bindString(4, value.getCreated());
        stmt.bindLong(5, value.getTimestamp());
      }
    };
  }

  @Override
  public void insert(final CellRecord... values) {
    __db.assertNotSuspendingTransaction();
    // All values go in one transaction: if any insert fails, endTransaction rolls back the rest.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCellRecord.insert(values);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<List<CellRecord>> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM StatisticEntityRoom", 0);
    // Emits the whole table, then the whole list again after each change. An empty table still
    // emits, as an empty list.
    return RoomFlowable.create(__db, new String[]{"StatisticEntityRoom"}, new Callable<List<CellRecord>>() {
      @Override
      public List<CellRecord> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<CellRecord> _result = new ArrayList<CellRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(readRow(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Looks columns up by name, so any column order works; a missing column throws.
  private static CellRecord readRow(Cursor _cursor) {
    final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
    final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
    final CellRecord _item = new CellRecord(_cursor.getInt(_cursorIndexOfCount), _cursor.getString(_cursorIndexOfType));
    _item.setMetadata(_cursor.isNull(_cursorIndexOfMetadata) ? null : _cursor.getString(_cursorIndexOfMetadata));
    _item.setCreated(_cursor.getString(_cursorIndexOfTimestamp));
    _item.setTimestamp(_cursor.getLong(_cursorIndexOfUid));
    return _item;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
