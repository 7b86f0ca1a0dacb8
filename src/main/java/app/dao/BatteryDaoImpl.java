package app.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.EventRecord;

import java.util.Collections;
import java.util.List;

/**
 * Inserts rows of BatteryEntityRoom: the record's created string fills the timestamp column and
 * its numeric timestamp the uid.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BatteryDaoImpl implements EventDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EventRecord> __insertionAdapterOfEventRecord;

  public BatteryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventRecord = new EntityInsertionAdapter<EventRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif sends a uid of 0 as NULL, so the table assigns the key itself.
        return "INSERT OR ABORT INTO `BatteryEntityRoom` (`scale`,`level`,`metadata`,`timestamp`,`uid`) VALUES (?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventRecord value) {
        stmt.bindLong(1, value.getScale());
        stmt.bindLong(2, value.getLevel());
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
  public void insert(final EventRecord... values) {
    __db.assertNotSuspendingTransaction();
    // All values go in one transaction: if any insert fails, endTransaction rolls back the rest.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEventRecord.insert(values);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
