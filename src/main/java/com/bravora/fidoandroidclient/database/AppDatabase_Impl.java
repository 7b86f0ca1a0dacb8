/*
 * Room database implementation with a single Fido2Credential table. createOpenHelper wraps a
 * RoomOpenHelper whose delegate does four jobs: it creates the table and index, checks the on-disk
 * schema against the expected one, records an identity hash, and forwards create, open and
 * destructive-migration events to registered callbacks. The invalidation tracker watches only
 * Fido2Credential. clearAllTables empties the table, then checkpoints and vacuums. getDao lazily
 * builds one shared CredentialDao.
 */
package com.bravora.fidoandroidclient.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import credential.CredentialDao;
import com.bravora.fidoandroidclient.database.credential.CredentialDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile so that the double-checked locking in getDao hands other threads a fully constructed
   * DAO.
   */
  private volatile CredentialDao _credentialDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's argument 1 is the schema version. The two hash strings after the delegate are
    // the identity hash and the legacy hash that Room compares with room_master_table when the
    // database opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Fido2Credential` (`rpId` TEXT NOT NULL, `rpName` TEXT NOT NULL, `credentialIdEncrypted` TEXT NOT NULL, `username` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // The unique index allows each rpId and username pair at most once, so a second row with
        // the same pair violates the constraint.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Fido2Credential_rpId_username` ON `Fido2Credential` (`rpId`, `username`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash that Room reads on open to detect a schema mismatch, and
        // it must equal the first hash passed to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd61496402910791465933c3d81ab4f80')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when a destructive migration drops the data, so registered callbacks are told after
        // the table is gone.
        _db.execSQL("DROP TABLE IF EXISTS `Fido2Credential`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open handle before starting invalidation tracking and notifying callbacks, so
        // both see the live database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected schema: five non-null columns, id at primary-key position 1, no
        // foreign keys and one unique index on rpId and username.
        final HashMap<String, TableInfo.Column> _columnsFido2Credential = new HashMap<String, TableInfo.Column>(5);
        _columnsFido2Credential.put("rpId", new TableInfo.Column("rpId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFido2Credential.put("rpName", new TableInfo.Column("rpName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFido2Credential.put("credentialIdEncrypted", new TableInfo.Column("credentialIdEncrypted", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFido2Credential.put("username", new TableInfo.Column("username", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFido2Credential.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFido2Credential = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFido2Credential = new HashSet<TableInfo.Index>(1);
        _indicesFido2Credential.add(new TableInfo.Index("index_Fido2Credential_rpId_username", true, Arrays.asList("rpId", "username")));
        final TableInfo _infoFido2Credential = new TableInfo("Fido2Credential", _columnsFido2Credential, _foreignKeysFido2Credential, _indicesFido2Credential);
        final TableInfo _existingFido2Credential = TableInfo.read(_db, "Fido2Credential");
        // Any difference in columns, types, nullability or indices fails validation with both
        // descriptions, and Room then refuses to use the database.
        if (! _infoFido2Credential.equals(_existingFido2Credential)) {
          return new RoomOpenHelper.ValidationResult(false, "Fido2Credential(com.bravora.fidoandroidclient.models.fido2.Fido2Credential).\n"
                  + " Expected:\n" + _infoFido2Credential + "\n"
                  + " Found:\n" + _existingFido2Credential);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d61496402910791465933c3d81ab4f80", "5c3e45889c6eee60aa97e4717464654f");
    // The configuration name becomes the database file name, and a null name gives an in-memory
    // database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow or view tables, so observers are notified only when Fido2Credential itself
    // changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Fido2Credential");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete, checkpoint and VACUUM below
    // block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Fido2Credential`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so the checkpoint happens even if the delete failed. VACUUM is skipped
      // while an outer transaction is still open, because SQLite cannot vacuum inside a
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CredentialDao getDao() {
    // Fast path avoids the lock once the DAO exists. The second null check inside the lock stops
    // two racing threads from each creating a DAO.
    if (_credentialDao != null) {
      return _credentialDao;
    } else {
      synchronized(this) {
        if(_credentialDao == null) {
          _credentialDao = new CredentialDao_Impl(this);
        }
        return _credentialDao;
      }
    }
  }
}
