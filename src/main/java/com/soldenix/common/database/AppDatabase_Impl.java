package com.soldenix.common.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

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

import m1.g_2;

import o1.i;
import o1.j_2;

/**
 * Room database with two tables, Totp and InternalLogEntity, at schema version 12. Creating the
 * schema, validating it and building the DAOs all live here.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Created lazily by getTotpDao. The field is volatile so the unlocked first read in the
  // double-checked lock sees a fully built instance.
  private volatile TotpRepository totpDao;

  private volatile LogStore internalLogDao;

  @Override
  protected j_2 createOpenHelper(DatabaseConfiguration config) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(12) {
      @Override
      public void createAllTables(i db) {
        // Column names, types and NOT NULL flags must stay identical to the ones onValidateSchema
        // expects. Any mismatch makes an existing database fail validation.
        db.v("CREATE TABLE IF NOT EXISTS `Totp` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `account` TEXT NOT NULL, `hash` TEXT NOT NULL, `sequence` INTEGER NOT NULL, `length` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `totpType` INTEGER NOT NULL, `workstationOS` TEXT, `pairingUid` TEXT, PRIMARY KEY(`id`))");
        db.v("CREATE TABLE IF NOT EXISTS `InternalLogEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `timestamp` INTEGER NOT NULL, `message` TEXT NOT NULL)");
        db.v("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 records the identity hash, which must equal the one handed to RoomOpenHelper
        // below. A changed schema without a matching hash is treated as a different database.
        db.v("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a5f769eb00efe33e201404c96c2b4fc3')");
      }

      @Override
      public void dropAllTables(i db) {
        // Dropping the tables loses all stored data, so registered callbacks are told this was a
        // destructive migration.
        db.v("DROP TABLE IF EXISTS `Totp`");
        db.v("DROP TABLE IF EXISTS `InternalLogEntity`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(i db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(i db) {
        // mDatabase must be assigned before the invalidation tracker is set up and before
        // callbacks run, because they may use the open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(i db) {
      }

      @Override
      public void onPreMigrate(i db) {
        // Runs before any migration step touches the database.
        m1.c_2.b(db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(i db) {
        final HashMap<String, g_2.a_2> _columnsTotp = new HashMap<String, g_2.a_2>(10);
        // The fourth argument is the position in the primary key, so 1 marks id as its only
        // column. The last argument, 1, is the same for every column here.
        _columnsTotp.put("id", new g_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsTotp.put("title", new g_2.a_2("title", "TEXT", true, 0, null, 1));
        _columnsTotp.put("account", new g_2.a_2("account", "TEXT", true, 0, null, 1));
        _columnsTotp.put("hash", new g_2.a_2("hash", "TEXT", true, 0, null, 1));
        _columnsTotp.put("sequence", new g_2.a_2("sequence", "INTEGER", true, 0, null, 1));
        _columnsTotp.put("length", new g_2.a_2("length", "INTEGER", true, 0, null, 1));
        _columnsTotp.put("interval", new g_2.a_2("interval", "INTEGER", true, 0, null, 1));
        _columnsTotp.put("totpType", new g_2.a_2("totpType", "INTEGER", true, 0, null, 1));
        _columnsTotp.put("workstationOS", new g_2.a_2("workstationOS", "TEXT", false, 0, null, 1));
        _columnsTotp.put("pairingUid", new g_2.a_2("pairingUid", "TEXT", false, 0, null, 1));
        final HashSet<g_2.b_2> _foreignKeysTotp = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesTotp = new HashSet<g_2.d_2>(0);
        final g_2 _infoTotp = new g_2("Totp", _columnsTotp, _foreignKeysTotp, _indicesTotp);
        // Reads the table as it actually exists on disk so it can be compared with the expected
        // shape.
        final g_2 _existingTotp = g_2.a(db, "Totp");
        if (!_infoTotp.equals(_existingTotp)) {
          // The message gives both the expected and the found layout, so a schema drift can be
          // diagnosed from the log.
          return new RoomOpenHelper.ValidationResult(false, "Totp(com.soldenix.common.model.Totp).\n"
                  + " Expected:\n" + _infoTotp + "\n"
                  + " Found:\n" + _existingTotp);
        }
        final HashMap<String, g_2.a_2> _columnsInternalLogEntity = new HashMap<String, g_2.a_2>(3);
        // This column allows null because an INTEGER PRIMARY KEY AUTOINCREMENT column was declared
        // without NOT NULL.
        _columnsInternalLogEntity.put("id", new g_2.a_2("id", "INTEGER", false, 1, null, 1));
        _columnsInternalLogEntity.put("timestamp", new g_2.a_2("timestamp", "INTEGER", true, 0, null, 1));
        _columnsInternalLogEntity.put("message", new g_2.a_2("message", "TEXT", true, 0, null, 1));
        final HashSet<g_2.b_2> _foreignKeysInternalLogEntity = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesInternalLogEntity = new HashSet<g_2.d_2>(0);
        final g_2 _infoInternalLogEntity = new g_2("InternalLogEntity", _columnsInternalLogEntity, _foreignKeysInternalLogEntity, _indicesInternalLogEntity);
        final g_2 _existingInternalLogEntity = g_2.a(db, "InternalLogEntity");
        if (!_infoInternalLogEntity.equals(_existingInternalLogEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "InternalLogEntity(com.soldenix.common.model.InternalLogEntity).\n"
                  + " Expected:\n" + _infoInternalLogEntity + "\n"
                  + " Found:\n" + _existingInternalLogEntity);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a5f769eb00efe33e201404c96c2b4fc3", "9747ba803239cf475ca29faa108fe278");
    final j_2.b_2 _sqliteConfig = j_2.b_2.a(config.context).c(config.name).b(_openCallback).a();
    final j_2 _helper = config.sqliteOpenHelperFactory.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the tables above so that observers are notified when rows change.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Totp","InternalLogEntity");
  }

  @Override
  public void clearAllTables() {
    // This call blocks and does disk work, so it is refused on the main thread.
    super.assertNotMainThread();
    final i _db = super.getOpenHelper().d0();
    try {
      super.beginTransaction();
      _db.v("DELETE FROM `Totp`");
      _db.v("DELETE FROM `InternalLogEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally so it happens even if a delete fails. The checkpoint flushes the WAL
      // before VACUUM reclaims space.
      _db.f0("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction
      if (!_db.B0()) {
        _db.v("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TotpRepository.class, TotpDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(LogStore.class, LogDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends l1.b_2>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends l1.b_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends l1.b_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<l1.c_2> getAutoMigrations(
      Map<Class<? extends l1.b_2>, l1.b_2> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public TotpRepository getTotpDao() {
    // Double-checked lazy init: it locks only on first use and builds at most one DAO per
    // database.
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
    // Uses the same double-checked pattern as getTotpDao, sharing the monitor on this.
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
