package secureauth.android.token.repository.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import secureauth.android.token.repository.dao.AccountDao;
import secureauth.android.token.repository.dao.AccountDao_Impl;

/**
 * Room implementation of the watch's database: one table, account_table, at version 1.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WearDatabase_Impl extends WearDatabase {
  private volatile AccountDao accountDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version 1; the identity hash passed below must match the one stored in
    // room_master_table, or opening fails.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `account_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pos` INTEGER NOT NULL, `pairing_uid` TEXT NOT NULL, `acc_name` TEXT NOT NULL, `name` TEXT NOT NULL, `otp_seed` TEXT NOT NULL, `otp_period` INTEGER NOT NULL, `otp_len` INTEGER NOT NULL, `hasPin` INTEGER NOT NULL, `isReconnect` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema hash that later opens compare against.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'wear_account_table_1')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `account_table`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The database is stored before the tracker starts, since the tracker needs it open.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // The expected schema must match createAllTables exactly, or validation fails on open.
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(10);
        // id is the only primary key column, at position 1; all other columns have 0.
        _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("pos", new TableInfo.Column("pos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("pairing_uid", new TableInfo.Column("pairing_uid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("acc_name", new TableInfo.Column("acc_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("otp_seed", new TableInfo.Column("otp_seed", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("otp_period", new TableInfo.Column("otp_period", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("otp_len", new TableInfo.Column("otp_len", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("hasPin", new TableInfo.Column("hasPin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("isReconnect", new TableInfo.Column("isReconnect", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info = new TableInfo("account_table", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(db, "account_table");
        // On a mismatch both schemas go into the message so the differing column can be found.
        if (!_info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "account_table(secureauth.android.token.repository.model.Account).\n"
              + " Expected:\n" + _info + "\n Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "wear_account_table_1", "wear_account_table_1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only account_table is tracked, so only its changes refresh the account LiveData.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "account_table");
  }

  @Override
  public void clearAllTables() {
    // This is a blocking delete, so calling it on the main thread throws.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `account_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public AccountDao accountDao() {
    // Double-checked locking; the field is volatile so other threads see a fully built DAO.
    if (accountDao == null) {
      synchronized (this) {
        if (accountDao == null) {
          accountDao = new AccountDao_Impl(this);
        }
      }
    }
    return accountDao;
  }
}
