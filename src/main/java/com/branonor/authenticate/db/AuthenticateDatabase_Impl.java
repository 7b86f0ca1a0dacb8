package com.branonor.authenticate.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

import dao.AccountDao2;
import dao.AccountDao2_Impl;
import secureauth.android.token.provider.DatabaseHelper;

/**
 * Room implementation of the older token app's database (secureauth.db, version 1). A database the
 * older app left behind is accepted as long as it has its accounts table; a new install gets the
 * same empty table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AuthenticateDatabase_Impl extends AuthenticateDatabase {
  private volatile AccountDao2 accountDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Room stores this identity with the database and compares it on open, so changing these
    // strings makes existing databases fail that check.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // The table is created with the older app's own statement, so new installs match the
        // databases it left behind.
        db.execSQL(DatabaseHelper.CREATE_ACCOUNTS);
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `accounts`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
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
        // TableInfo.read returns no columns for a missing table, so only the table's presence is
        // checked and its columns are never compared.
        final TableInfo _existing = TableInfo.read(db, "accounts");
        if (_existing.columns.isEmpty()) {
          return new RoomOpenHelper.ValidationResult(false, "accounts table missing");
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "legacy_secureauth_accounts_1", "legacy_secureauth_accounts_1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the accounts table is tracked, so its observers are notified after writes to it.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "accounts");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the database allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction, so it is all or nothing.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `accounts`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public AccountDao2 accountDao() {
    // Double-checked on the volatile field, so all callers share one DAO per database instance.
    if (accountDao == null) {
      synchronized (this) {
        if (accountDao == null) {
          accountDao = new AccountDao2_Impl(this);
        }
      }
    }
    return accountDao;
  }
}
