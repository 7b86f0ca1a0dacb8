package dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.branonor.authenticate.db.entities.TransitionAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of AccountDao2: each row of the older app's accounts table as a
 * TransitionAccount; a column the table lacks reads as null.
 */
public final class AccountDao2_Impl implements AccountDao2 {
  private final RoomDatabase __db;

  public AccountDao2_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<TransitionAccount> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM accounts ORDER BY pos", 0);
    // Room throws here if this is called inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<TransitionAccount> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Columns are looked up by name, so their order does not matter, and an absent column
        // reads as null.
        final TransitionAccount _item = new TransitionAccount(
            integer(_cursor, "sId"), integer(_cursor, "created"), integer(_cursor, "updated"),
            integer(_cursor, "pos"), string(_cursor, "name"), string(_cursor, "url"), string(_cursor, "regId"),
            integer(_cursor, "enrollmentType"), integer(_cursor, "enrolledOn"), integer(_cursor, "serverTime"),
            string(_cursor, "otpSeed"), integer(_cursor, "otpPeriod"), integer(_cursor, "otpLen"),
            string(_cursor, "pinConfig"), string(_cursor, "accountName"), string(_cursor, "issuer"),
            string(_cursor, "issuerIconUri"));
        // _id is not a constructor parameter, so it is set after the object is built.
        _item.setId(integer(_cursor, "_id"));
        _result.add(_item);
      }
      return _result;
    } finally {
      // This runs even when reading a row throws, so the cursor and the statement are always
      // freed.
      _cursor.close();
      _statement.release();
    }
  }

  private static Integer integer(Cursor cursor, String column) {
    final int index = CursorUtil.getColumnIndex(cursor, column);
    // An index of -1 means the table has no such column.
    return index == -1 || cursor.isNull(index) ? null : cursor.getInt(index);
  }

  private static String string(Cursor cursor, String column) {
    final int index = CursorUtil.getColumnIndex(cursor, column);
    return index == -1 || cursor.isNull(index) ? null : cursor.getString(index);
  }
}
