package app.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.ReadingRecord;

import java.util.Collections;
import java.util.List;

/**
 * Inserts rows of PeripheralEntityRoom: the record's created string fills the timestamp column and
 * its numeric timestamp the uid.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PeripheralDaoImpl implements ReadingDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ReadingRecord> __insertionAdapterOfReadingRecord;

  public PeripheralDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReadingRecord = new EntityInsertionAdapter<ReadingRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif sends a uid of 0 as NULL, so the table assigns the key itself.
        return "INSERT OR ABORT INTO `PeripheralEntityRoom` (`name`,`metadata`,`timestamp`,`uid`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadingRecord value) {
        stmt.bindString(1, value.getName());
        if (value.getMetadata() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMetadata());
        }
        stmt.bindString(3, value.getCreated());
        stmt.bindLong(4, value.getTimestamp());
      }
    };
  }

  @Override
  public void insert(final ReadingRecord... values) {
    __db.assertNotSuspendingTransaction();
    // All values go in one transaction: if any insert fails, endTransaction rolls back the rest.
    __db.beginTransaction();
    try {
      __insertionAdapterOfReadingRecord.insert(values);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
