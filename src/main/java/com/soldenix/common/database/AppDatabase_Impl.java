/*
 * Implements the Room database for two tables, Totp and InternalLogEntity, at schema version 12.
 * Room calls createOpenHelper, which wraps a RoomOpenHelper whose delegate creates or drops the
 * tables, stores an identity hash in room_master_table and checks on each open that every table's
 * columns match what the entities expect. The same two tables feed the InvalidationTracker and are
 * emptied by clearAllTables. The two DAO getters hand out implementations bound to this database,
 * each built once on first use under the database object's own lock.
 */
package com.soldenix.common.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import storage.LogDaoImpl;
import app.storage.LogStore;
import app.storage.TotpDaoImpl;
import app.storage.TotpRepository;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Cached DAO instance; volatile so the unlocked null check in TotpDao sees a fully built object
  // published by another thread.
  private volatile TotpRepository totpDao;

  // Cached log DAO, published the same way as totpDao.
  private volatile LogStore internalLogDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate's 12 is the schema version; the first hash after the delegate must equal the
    // one createAllTables writes, and the second is accepted as a legacy identity hash.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(12) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // workstationOS and pairingUid are the only nullable columns; onValidateSchema must mark
        // them nullable too, or every open after creation fails validation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Totp` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `account` TEXT NOT NULL, `hash` TEXT NOT NULL, `sequence` INTEGER NOT NULL, `length` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `totpType` INTEGER NOT NULL, `workstationOS` TEXT, `pairingUid` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `InternalLogEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `timestamp` INTEGER NOT NULL, `message` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash Room compares on each open; changing the schema without
        // changing this hash makes Room reject the existing database.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a5f769eb00efe33e201404c96c2b4fc3')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `Totp`");
        db.execSQL("DROP TABLE IF EXISTS `InternalLogEntity`");
        // Registered callbacks learn of the destructive migration only after both tables have been
        // dropped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set before the invalidation tracker is initialised and before callbacks
        // run, so both work on the open connection.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Any FTS sync triggers are removed before migration steps run.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsTotp = new HashMap<String, TableInfo.Column>(10);
        // Column arguments are name, SQL type, NOT NULL flag, position in the primary key (0 when
        // not part of it), default value and origin; id is the only key column, at position 1.
        _columnsTotp.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsTotp.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsTotp.put("account", new TableInfo.Column("account", "TEXT", true, 0, null, 1));
        _columnsTotp.put("hash", new TableInfo.Column("hash", "TEXT", true, 0, null, 1));
        _columnsTotp.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 0, null, 1));
        _columnsTotp.put("length", new TableInfo.Column("length", "INTEGER", true, 0, null, 1));
        _columnsTotp.put("interval", new TableInfo.Column("interval", "INTEGER", true, 0, null, 1));
        _columnsTotp.put("totpType", new TableInfo.Column("totpType", "INTEGER", true, 0, null, 1));
        _columnsTotp.put("workstationOS", new TableInfo.Column("workstationOS", "TEXT", false, 0, null, 1));
        _columnsTotp.put("pairingUid", new TableInfo.Column("pairingUid", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTotp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTotp = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTotp = new TableInfo("Totp", _columnsTotp, _foreignKeysTotp, _indicesTotp);
        // Reads the table as it exists on disk; any difference in columns, foreign keys or indices
        // returns a failed result carrying both descriptions, which Room then reports as an error.
        final TableInfo _existingTotp = TableInfo.read(db, "Totp");
        if (!_infoTotp.equals(_existingTotp)) {
          return new RoomOpenHelper.ValidationResult(false, "Totp(com.soldenix.common.model.Totp).\n"
                  + " Expected:\n" + _infoTotp + "\n"
                  + " Found:\n" + _existingTotp);
        }
        final HashMap<String, TableInfo.Column> _columnsInternalLogEntity = new HashMap<String, TableInfo.Column>(3);
        // id is not flagged NOT NULL because the CREATE statement declares it INTEGER PRIMARY KEY
        // AUTOINCREMENT without that constraint; flipping this flag alone would fail validation.
        _columnsInternalLogEntity.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsInternalLogEntity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsInternalLogEntity.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInternalLogEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInternalLogEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInternalLogEntity = new TableInfo("InternalLogEntity", _columnsInternalLogEntity, _foreignKeysInternalLogEntity, _indicesInternalLogEntity);
        final TableInfo _existingInternalLogEntity = TableInfo.read(db, "InternalLogEntity");
        if (!_infoInternalLogEntity.equals(_existingInternalLogEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "InternalLogEntity(com.soldenix.common.model.InternalLogEntity).\n"
                  + " Expected:\n" + _infoInternalLogEntity + "\n"
                  + " Found:\n" + _existingInternalLogEntity);
        }
        // Reached only when both tables match their expected layout.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a5f769eb00efe33e201404c96c2b4fc3", "9747ba803239cf475ca29faa108fe278");
    // The helper opens the database file named in config and routes create, upgrade and open
    // events through _openCallback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers can watch only these two tables; there are no FTS shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Totp","InternalLogEntity");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes, checkpoint and VACUUM all block on
    // disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes commit together or, if either throws, neither does.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Totp`");
      _db.execSQL("DELETE FROM `InternalLogEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction has ended; if an outer transaction is still open
      // afterwards, VACUUM is skipped and the freed space is not reclaimed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps each DAO interface to the converter classes its implementation needs, which Room checks
    // against the converters supplied when the database is built.
    _typeConvertersMap.put(TotpRepository.class, TotpDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(LogStore.class, LogDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto-migrations exist, so this and getAutoMigrations return empty
    // collections.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public TotpRepository TotpDao() {
    // Double-checked locking: the first call creates one TotpDaoImpl bound to this database and
    // every later call returns it without taking the lock.
    if (totpDao != null) {
      return totpDao;
    } else {
      synchronized(this) {
        if(totpDao == null) {
          totpDao = new TotpDaoImpl(this);
        }
        return totpDao;
      }
    }
  }

  @Override
  public LogStore getLogDao() {
    // Same lazy pattern as TotpDao, synchronised on this database object, so both getters share
    // one lock.
    if (internalLogDao != null) {
      return internalLogDao;
    } else {
      synchronized(this) {
        if(internalLogDao == null) {
          internalLogDao = new LogDaoImpl(this);
        }
        return internalLogDao;
      }
    }
  }
}
