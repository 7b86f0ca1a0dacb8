/*
 * Provides the Room database for six tables: it hands out lazily built DAO singletons, wipes all
 * rows on demand, and supplies the open helper that creates, drops and validates the schema.
 * Room's open helper drives the delegate's callbacks: createAllTables and onCreate for a fresh
 * file, onPreMigrate and onPostMigrate around migrations, dropAllTables on destructive migration,
 * and onValidateSchema to compare the live tables with the expected shape. Last comes onOpen,
 * which stores the handle and starts invalidation tracking. The six table names recur in table
 * creation, dropping, clearing, tracking and validation, so adding a table means editing each of
 * those places.
 */
package us.bravora.storage.local.databases.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.dao.BatteryDaoImpl;
import app.dao.CellDao;
import app.dao.EventDao;
import app.dao.LocationDao;
import app.dao.LocationDaoImpl;
import app.dao.PeripheralDaoImpl;
import app.dao.ReadingDao;
import app.dao.SensorDao;
import app.dao.SensorDaoImpl;
import app.dao.StatisticDaoImpl;
import app.dao.WifiDao;
import app.dao.WifiDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

public final class SolratoDatabaseRoom_Impl extends SolratoDatabaseRoom {
  /**
   * Each DAO field is volatile so that the unlocked first read in its accessor sees a fully built
   * object published by another thread. The field stays null until the accessor is first called.
   */
  private volatile LocationDao locationDao;

  private volatile WifiDao wifiDao;

  private volatile SensorDao sensorDao;

  private volatile ReadingDao readingDao;

  private volatile EventDao eventDao;

  private volatile CellDao cellDao;

  /**
   * Double-checked locking: once the field is set, calls return it without locking. Inside the
   * lock the field is tested again, so two threads racing on the first call both get the same
   * BatteryDaoImpl, which is built with this database as its owner.
   */
  @Override
  public EventDao eventDao() {
    if (eventDao != null) {
      return eventDao;
    } else {
      synchronized(this) {
        if(eventDao == null) {
          eventDao = new BatteryDaoImpl(this);
        }
        return eventDao;
      }
    }
  }

  /**
   * Same lazy scheme, locking on this instance; ReadingDao is served by a PeripheralDaoImpl bound
   * to this database.
   */
  @Override
  public ReadingDao readingDao() {
    if (readingDao != null) {
      return readingDao;
    } else {
      synchronized(this) {
        if(readingDao == null) {
          readingDao = new PeripheralDaoImpl(this);
        }
        return readingDao;
      }
    }
  }

  /**
   * Lazily creates one LocationDaoImpl per database instance, with the same re-check under the
   * lock.
   */
  @Override
  public LocationDao locationDao() {
    if (locationDao != null) {
      return locationDao;
    } else {
      synchronized(this) {
        if(locationDao == null) {
          locationDao = new LocationDaoImpl(this);
        }
        return locationDao;
      }
    }
  }

  /**
   * Lazily creates one SensorDaoImpl per database instance, sharing the instance monitor with the
   * other accessors.
   */
  @Override
  public SensorDao sensorDao() {
    if (sensorDao != null) {
      return sensorDao;
    } else {
      synchronized(this) {
        if(sensorDao == null) {
          sensorDao = new SensorDaoImpl(this);
        }
        return sensorDao;
      }
    }
  }

  /**
   * CellDao is served by a StatisticDaoImpl, created once on first request with the same re-check
   * under the lock.
   */
  @Override
  public CellDao cellDao() {
    if (cellDao != null) {
      return cellDao;
    } else {
      synchronized(this) {
        if(cellDao == null) {
          cellDao = new StatisticDaoImpl(this);
        }
        return cellDao;
      }
    }
  }

  /**
   * Lazily creates one WifiDaoImpl per database instance; later calls skip the lock.
   */
  @Override
  public WifiDao wifiDao() {
    if (wifiDao != null) {
      return wifiDao;
    } else {
      synchronized(this) {
        if(wifiDao == null) {
          wifiDao = new WifiDaoImpl(this);
        }
        return wifiDao;
      }
    }
  }

  // Clears every table, then checkpoints the WAL and vacuums once no transaction is open.
  @Override
  public void clearAllTables() {
    // Room throws here when called on the main thread, unless the configuration allows main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six deletes share one transaction. If any statement throws, setTransactionSuccessful
      // is never reached and endTransaction rolls back, so either every table is emptied or none
      // is.
      super.beginTransaction();
      // DELETE leaves the AUTOINCREMENT counters in sqlite_sequence in place. If the highest uid
      // ever used was 57, the next insert after clearing still gets 58.
      _db.execSQL("DELETE FROM `LocationEntityRoom`");
      _db.execSQL("DELETE FROM `WifiEntityRoom`");
      _db.execSQL("DELETE FROM `SensorEntityRoom`");
      _db.execSQL("DELETE FROM `PeripheralEntityRoom`");
      _db.execSQL("DELETE FROM `BatteryEntityRoom`");
      _db.execSQL("DELETE FROM `StatisticEntityRoom`");
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally, so the transaction is closed, and rolled back on failure, before the
      // checkpoint and vacuum run, even when a delete threw.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // endTransaction only closes this level. If the caller had an outer transaction open, one is
      // still active, and VACUUM cannot run inside a transaction, so it is skipped then.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: no tables are mapped as shadow tables and no views are declared for
    // tracking.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Writes to these six tables notify observers. A table left out of this list would change
    // without invalidating queries that read it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "LocationEntityRoom","WifiEntityRoom","SensorEntityRoom","PeripheralEntityRoom","BatteryEntityRoom","StatisticEntityRoom");
  }

  // Schema version 30, followed by the identity hash and the legacy hash.
  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // RoomOpenHelper compares version 30 with the file's stored version to choose between
    // creating, migrating and destructive recreation, then calls the delegate methods below.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(30) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Every table shares the same tail: a nullable metadata TEXT, a required timestamp stored
        // as TEXT, and an autoincrementing uid primary key. The leading columns differ per table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `LocationEntityRoom` (`latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracy` REAL, `metadata` TEXT, `timestamp` TEXT NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `WifiEntityRoom` (`ssdi` TEXT NOT NULL, `metadata` TEXT, `timestamp` TEXT NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `SensorEntityRoom` (`x` REAL NOT NULL, `y` REAL NOT NULL, `z` REAL, `type` TEXT NOT NULL, `metadata` TEXT, `timestamp` TEXT NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `PeripheralEntityRoom` (`name` TEXT NOT NULL, `metadata` TEXT, `timestamp` TEXT NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `BatteryEntityRoom` (`scale` INTEGER NOT NULL, `level` INTEGER NOT NULL, `metadata` TEXT, `timestamp` TEXT NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `StatisticEntityRoom` (`count` INTEGER NOT NULL, `type` TEXT NOT NULL, `metadata` TEXT, `timestamp` TEXT NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // room_master_table keeps one row, id 42, holding the identity hash. INSERT OR REPLACE
        // keeps it a single row, and the stored hash must equal the first hash string passed to
        // RoomOpenHelper below.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2c94422adaeef51dfab90706db997894')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `LocationEntityRoom`");
        db.execSQL("DROP TABLE IF EXISTS `WifiEntityRoom`");
        db.execSQL("DROP TABLE IF EXISTS `SensorEntityRoom`");
        db.execSQL("DROP TABLE IF EXISTS `PeripheralEntityRoom`");
        db.execSQL("DROP TABLE IF EXISTS `BatteryEntityRoom`");
        db.execSQL("DROP TABLE IF EXISTS `StatisticEntityRoom`");
        // mCallbacks may be null, so it is checked before the loop. Each registered callback hears
        // of the destructive migration after the six tables are dropped.
        if (SolratoDatabaseRoom_Impl.this.mCallbacks != null) {
          int _size = SolratoDatabaseRoom_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            SolratoDatabaseRoom_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // Callbacks' onCreate runs after createAllTables has built the tables of a new file, so
        // they can already write to them.
        if (SolratoDatabaseRoom_Impl.this.mCallbacks != null) {
          int _size = SolratoDatabaseRoom_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            SolratoDatabaseRoom_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The handle is stored, and the tracker set up on this connection, before user callbacks
        // run, so those callbacks can already use the database and their writes are tracked.
        SolratoDatabaseRoom_Impl.this.mDatabase = db;
        SolratoDatabaseRoom_Impl.this.internalInitInvalidationTracker(db);
        if (SolratoDatabaseRoom_Impl.this.mCallbacks != null) {
          int _size = SolratoDatabaseRoom_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            SolratoDatabaseRoom_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Drops Room's FTS sync triggers before migrations run, so that migration steps can change
        // tables freely.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Each block builds the expected TableInfo. Column arguments are name, type, notNull,
        // primary-key position, default value and origin; position 1 marks uid as the only key
        // column and 0 the rest. For example, accuracy is expected nullable, so a migration that
        // made it NOT NULL fails the comparison.
        final HashMap<String, TableInfo.Column> _columnsLocationEntityRoom = new HashMap<String, TableInfo.Column>(6);
        _columnsLocationEntityRoom.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsLocationEntityRoom.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        _columnsLocationEntityRoom.put("accuracy", new TableInfo.Column("accuracy", "REAL", false, 0, null, 1));
        _columnsLocationEntityRoom.put("metadata", new TableInfo.Column("metadata", "TEXT", false, 0, null, 1));
        _columnsLocationEntityRoom.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 0, null, 1));
        _columnsLocationEntityRoom.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocationEntityRoom = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocationEntityRoom = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocationEntityRoom = new TableInfo("LocationEntityRoom", _columnsLocationEntityRoom, _foreignKeysLocationEntityRoom, _indicesLocationEntityRoom);
        // TableInfo.read reads the live column, foreign key and index definitions from the open
        // database for comparison.
        final TableInfo _existingLocationEntityRoom = TableInfo.read(db, "LocationEntityRoom");
        // The first mismatching table returns at once with both descriptions, so tables later in
        // the sequence are not checked in that pass.
        if (! _infoLocationEntityRoom.equals(_existingLocationEntityRoom)) {
          return new RoomOpenHelper.ValidationResult(false, "LocationEntityRoom(us.bravora.storage.local.databases.room.entities.LocationEntityRoom).\n"
                  + " Expected:\n" + _infoLocationEntityRoom + "\n"
                  + " Found:\n" + _existingLocationEntityRoom);
        }
        // Wifi expects four columns: a required ssdi TEXT plus the shared metadata, timestamp and
        // uid tail.
        final HashMap<String, TableInfo.Column> _columnsWifiEntityRoom = new HashMap<String, TableInfo.Column>(4);
        _columnsWifiEntityRoom.put("ssdi", new TableInfo.Column("ssdi", "TEXT", true, 0, null, 1));
        _columnsWifiEntityRoom.put("metadata", new TableInfo.Column("metadata", "TEXT", false, 0, null, 1));
        _columnsWifiEntityRoom.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 0, null, 1));
        _columnsWifiEntityRoom.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWifiEntityRoom = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWifiEntityRoom = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWifiEntityRoom = new TableInfo("WifiEntityRoom", _columnsWifiEntityRoom, _foreignKeysWifiEntityRoom, _indicesWifiEntityRoom);
        final TableInfo _existingWifiEntityRoom = TableInfo.read(db, "WifiEntityRoom");
        if (! _infoWifiEntityRoom.equals(_existingWifiEntityRoom)) {
          return new RoomOpenHelper.ValidationResult(false, "WifiEntityRoom(us.bravora.storage.local.databases.room.entities.WifiEntityRoom).\n"
                  + " Expected:\n" + _infoWifiEntityRoom + "\n"
                  + " Found:\n" + _existingWifiEntityRoom);
        }
        // Sensor expects seven columns; x, y and type are required while z, like metadata, may be
        // null.
        final HashMap<String, TableInfo.Column> _columnsSensorEntityRoom = new HashMap<String, TableInfo.Column>(7);
        _columnsSensorEntityRoom.put("x", new TableInfo.Column("x", "REAL", true, 0, null, 1));
        _columnsSensorEntityRoom.put("y", new TableInfo.Column("y", "REAL", true, 0, null, 1));
        _columnsSensorEntityRoom.put("z", new TableInfo.Column("z", "REAL", false, 0, null, 1));
        _columnsSensorEntityRoom.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsSensorEntityRoom.put("metadata", new TableInfo.Column("metadata", "TEXT", false, 0, null, 1));
        _columnsSensorEntityRoom.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 0, null, 1));
        _columnsSensorEntityRoom.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSensorEntityRoom = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSensorEntityRoom = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSensorEntityRoom = new TableInfo("SensorEntityRoom", _columnsSensorEntityRoom, _foreignKeysSensorEntityRoom, _indicesSensorEntityRoom);
        final TableInfo _existingSensorEntityRoom = TableInfo.read(db, "SensorEntityRoom");
        if (! _infoSensorEntityRoom.equals(_existingSensorEntityRoom)) {
          return new RoomOpenHelper.ValidationResult(false, "SensorEntityRoom(us.bravora.storage.local.databases.room.entities.SensorEntityRoom).\n"
                  + " Expected:\n" + _infoSensorEntityRoom + "\n"
                  + " Found:\n" + _existingSensorEntityRoom);
        }
        // Peripheral expects a required name TEXT plus the shared tail, four columns in all.
        final HashMap<String, TableInfo.Column> _columnsPeripheralEntityRoom = new HashMap<String, TableInfo.Column>(4);
        _columnsPeripheralEntityRoom.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsPeripheralEntityRoom.put("metadata", new TableInfo.Column("metadata", "TEXT", false, 0, null, 1));
        _columnsPeripheralEntityRoom.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 0, null, 1));
        _columnsPeripheralEntityRoom.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPeripheralEntityRoom = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPeripheralEntityRoom = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPeripheralEntityRoom = new TableInfo("PeripheralEntityRoom", _columnsPeripheralEntityRoom, _foreignKeysPeripheralEntityRoom, _indicesPeripheralEntityRoom);
        final TableInfo _existingPeripheralEntityRoom = TableInfo.read(db, "PeripheralEntityRoom");
        if (! _infoPeripheralEntityRoom.equals(_existingPeripheralEntityRoom)) {
          return new RoomOpenHelper.ValidationResult(false, "PeripheralEntityRoom(us.bravora.storage.local.databases.room.entities.PeripheralEntityRoom).\n"
                  + " Expected:\n" + _infoPeripheralEntityRoom + "\n"
                  + " Found:\n" + _existingPeripheralEntityRoom);
        }
        // Battery expects required scale and level integers plus the shared tail.
        final HashMap<String, TableInfo.Column> _columnsBatteryEntityRoom = new HashMap<String, TableInfo.Column>(5);
        _columnsBatteryEntityRoom.put("scale", new TableInfo.Column("scale", "INTEGER", true, 0, null, 1));
        _columnsBatteryEntityRoom.put("level", new TableInfo.Column("level", "INTEGER", true, 0, null, 1));
        _columnsBatteryEntityRoom.put("metadata", new TableInfo.Column("metadata", "TEXT", false, 0, null, 1));
        _columnsBatteryEntityRoom.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 0, null, 1));
        _columnsBatteryEntityRoom.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBatteryEntityRoom = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBatteryEntityRoom = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBatteryEntityRoom = new TableInfo("BatteryEntityRoom", _columnsBatteryEntityRoom, _foreignKeysBatteryEntityRoom, _indicesBatteryEntityRoom);
        final TableInfo _existingBatteryEntityRoom = TableInfo.read(db, "BatteryEntityRoom");
        if (! _infoBatteryEntityRoom.equals(_existingBatteryEntityRoom)) {
          return new RoomOpenHelper.ValidationResult(false, "BatteryEntityRoom(us.bravora.storage.local.databases.room.entities.BatteryEntityRoom).\n"
                  + " Expected:\n" + _infoBatteryEntityRoom + "\n"
                  + " Found:\n" + _existingBatteryEntityRoom);
        }
        // Statistic expects a required count integer and type text plus the shared tail.
        final HashMap<String, TableInfo.Column> _columnsStatisticEntityRoom = new HashMap<String, TableInfo.Column>(5);
        _columnsStatisticEntityRoom.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, 1));
        _columnsStatisticEntityRoom.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsStatisticEntityRoom.put("metadata", new TableInfo.Column("metadata", "TEXT", false, 0, null, 1));
        _columnsStatisticEntityRoom.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 0, null, 1));
        _columnsStatisticEntityRoom.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStatisticEntityRoom = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStatisticEntityRoom = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStatisticEntityRoom = new TableInfo("StatisticEntityRoom", _columnsStatisticEntityRoom, _foreignKeysStatisticEntityRoom, _indicesStatisticEntityRoom);
        final TableInfo _existingStatisticEntityRoom = TableInfo.read(db, "StatisticEntityRoom");
        if (! _infoStatisticEntityRoom.equals(_existingStatisticEntityRoom)) {
          return new RoomOpenHelper.ValidationResult(false, "StatisticEntityRoom(us.bravora.storage.local.databases.room.entities.StatisticEntityRoom).\n"
                  + " Expected:\n" + _infoStatisticEntityRoom + "\n"
                  + " Found:\n" + _existingStatisticEntityRoom);
        }
        // Reached only when all six tables matched their expected definitions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2c94422adaeef51dfab90706db997894", "5c320f72a95ae1fd8ca04ca71606e415");
    // Wraps the delegate in a SQLite open-helper configuration with the app context and the
    // configured name. A null name gives an in-memory database.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The helper comes from the factory in the Room configuration, so the SQLite implementation
    // used depends on how the builder was set up.
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto migrations are declared, so any version change relies on migrations given to the
    // builder or on destructive recreation.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Returns a new empty set: no auto-migration spec classes are required.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps each DAO interface to the converter classes its implementation needs, so Room can check
    // that matching converter instances were provided to the builder.
    _typeConvertersMap.put(LocationDao.class, LocationDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(WifiDao.class, WifiDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SensorDao.class, SensorDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ReadingDao.class, PeripheralDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(EventDao.class, BatteryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CellDao.class, StatisticDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
