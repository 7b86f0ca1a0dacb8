package us.bravora.storage.local.databases.room;

import androidx.room.p_2;
import androidx.room.t_2;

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

import m1.c_2;
import m1.g_2;

/**
 * Each DAO getter below builds its implementation lazily with double-checked locking on this
 * instance; the fields are volatile so a thread that skips the lock never sees a half-built DAO.
 * The DAO types and the classes built for them differ in name, so go by the assignments, not the
 * field names.
 */
public final class SolratoDatabaseRoom_Impl extends SolratoDatabaseRoom {
  private volatile LocationDao locationDao;

  private volatile WifiDao wifiDao;

  private volatile SensorDao sensorDao;

  private volatile ReadingDao readingDao;

  private volatile EventDao eventDao;

  private volatile CellDao cellDao;

  @Override
  public EventDao eventDao() {
    // The fast path reads the volatile field without taking the lock; the second null check inside
    // the lock keeps two threads from each building their own instance.
    if (eventDao != null) {
      return eventDao;
    } else {
      synchronized(this) {
        if(eventDao == null) {
          // EventDao is served by BatteryDaoImpl, and the converters registered in r() for
          // EventDao come from the same class.
          eventDao = new BatteryDaoImpl(this);
        }
        return eventDao;
      }
    }
  }

  @Override
  public ReadingDao readingDao() {
    if (readingDao != null) {
      return readingDao;
    } else {
      synchronized(this) {
        if(readingDao == null) {
          // ReadingDao is served by PeripheralDaoImpl, matching the converter entry for ReadingDao
          // in r().
          readingDao = new PeripheralDaoImpl(this);
        }
        return readingDao;
      }
    }
  }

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

  @Override
  public CellDao cellDao() {
    if (cellDao != null) {
      return cellDao;
    } else {
      synchronized(this) {
        if(cellDao == null) {
          // CellDao is served by StatisticDaoImpl, matching the converter entry for CellDao in
          // r().
          cellDao = new StatisticDaoImpl(this);
        }
        return cellDao;
      }
    }
  }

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
  public void f() {
    // This check runs before the transaction starts, so a failure here leaves no transaction to
    // end.
    super.c();
    final o1.i _db = super.o().d0();
    try {
      super.e();
      // All six deletes share one transaction, so a failure partway leaves every table as it was.
      // Any table added to the schema must also be listed here, or clearing leaves its rows
      // behind.
      _db.v("DELETE FROM `LocationEntityRoom`");
      _db.v("DELETE FROM `WifiEntityRoom`");
      _db.v("DELETE FROM `SensorEntityRoom`");
      _db.v("DELETE FROM `PeripheralEntityRoom`");
      _db.v("DELETE FROM `BatteryEntityRoom`");
      _db.v("DELETE FROM `StatisticEntityRoom`");
      // Without this success mark, ending the transaction in the finally block rolls the deletes
      // back.
      super.E();
    } finally {
      // The transaction is ended before the checkpoint and VACUUM, because VACUUM cannot run
      // inside an open transaction.
      super.j();
      _db.f0("PRAGMA wal_checkpoint(FULL)").close();
      // If an outer transaction is still open on this connection, VACUUM is skipped so it does not
      // fail inside that transaction.
      if (!_db.B0()) {
        _db.v("VACUUM");
      }
    }
  }

  @Override
  protected p_2 h() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The table names given here must match the tables created in a(); both maps are empty because
    // the schema has no FTS shadow tables and no views.
    return new p_2(this, _shadowTablesMap, _viewTables, "LocationEntityRoom","WifiEntityRoom","SensorEntityRoom","PeripheralEntityRoom","BatteryEntityRoom","StatisticEntityRoom");
  }

  // Schema version 30, followed by the identity hash and the legacy hash.
  @Override
  protected o1.j_2 i(androidx.room.j_2 config) {
    // The 30 passed here is the schema version. Changing the schema means raising it and keeping
    // the identity hash in step with it.
    final t_2 _openCallback = new t_2(config, new t_2.a_2(30) {
      @Override
      public void a(o1.i db) {
        // Every table shares the same tail: a nullable metadata, a non-null timestamp stored as
        // TEXT, and an autoincrement uid primary key.
        db.v("CREATE TABLE IF NOT EXISTS `LocationEntityRoom` (`latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracy` REAL, `metadata` TEXT, `timestamp` TEXT NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // The column is spelled ssdi, and the check in g() uses the same spelling, so both places
        // must change together.
        db.v("CREATE TABLE IF NOT EXISTS `WifiEntityRoom` (`ssdi` TEXT NOT NULL, `metadata` TEXT, `timestamp` TEXT NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.v("CREATE TABLE IF NOT EXISTS `SensorEntityRoom` (`x` REAL NOT NULL, `y` REAL NOT NULL, `z` REAL, `type` TEXT NOT NULL, `metadata` TEXT, `timestamp` TEXT NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.v("CREATE TABLE IF NOT EXISTS `PeripheralEntityRoom` (`name` TEXT NOT NULL, `metadata` TEXT, `timestamp` TEXT NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.v("CREATE TABLE IF NOT EXISTS `BatteryEntityRoom` (`scale` INTEGER NOT NULL, `level` INTEGER NOT NULL, `metadata` TEXT, `timestamp` TEXT NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.v("CREATE TABLE IF NOT EXISTS `StatisticEntityRoom` (`count` INTEGER NOT NULL, `type` TEXT NOT NULL, `metadata` TEXT, `timestamp` TEXT NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.v("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here must equal the first hash passed to the open callback, or opening
        // the database reports an identity mismatch.
        db.v("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2c94422adaeef51dfab90706db997894')");
      }

      @Override
      public void b(o1.i db) {
        // Only these six tables are dropped; the room_master_table is left in place.
        db.v("DROP TABLE IF EXISTS `LocationEntityRoom`");
        db.v("DROP TABLE IF EXISTS `WifiEntityRoom`");
        db.v("DROP TABLE IF EXISTS `SensorEntityRoom`");
        db.v("DROP TABLE IF EXISTS `PeripheralEntityRoom`");
        db.v("DROP TABLE IF EXISTS `BatteryEntityRoom`");
        db.v("DROP TABLE IF EXISTS `StatisticEntityRoom`");
        // The callback list may be null when none were registered, so it is checked before the
        // loop.
        if (SolratoDatabaseRoom_Impl.this.h != null) {
          int _size = SolratoDatabaseRoom_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            SolratoDatabaseRoom_Impl.this.h.get(_i).b(db);
          }
        }
      }

      @Override
      protected void c(o1.i db) {
        if (SolratoDatabaseRoom_Impl.this.h != null) {
          int _size = SolratoDatabaseRoom_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            SolratoDatabaseRoom_Impl.this.h.get(_i).a(db);
          }
        }
      }

      @Override
      public void d(o1.i db) {
        // The opened database is stored before x(db) and the callbacks run, so code they trigger
        // can already reach it.
        SolratoDatabaseRoom_Impl.this.a = db;
        SolratoDatabaseRoom_Impl.this.x(db);
        if (SolratoDatabaseRoom_Impl.this.h != null) {
          int _size = SolratoDatabaseRoom_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            SolratoDatabaseRoom_Impl.this.h.get(_i).c(db);
          }
        }
      }

      @Override
      public void e(o1.i db) {
      }

      @Override
      public void f(o1.i db) {
        // This runs before migrations; the helper it calls is given the same db.
        c_2.b(db);
      }

      @Override
      protected t_2.b_2 g(o1.i db) {
        // g() compares the expected shape of each table with the shape found on disk. The first
        // table that differs stops the check and returns false, with both shapes in the message.
        final HashMap<String, g_2.a_2> _columnsLocationEntityRoom = new HashMap<String, g_2.a_2>(6);
        _columnsLocationEntityRoom.put("latitude", new g_2.a_2("latitude", "REAL", true, 0, null, 1));
        _columnsLocationEntityRoom.put("longitude", new g_2.a_2("longitude", "REAL", true, 0, null, 1));
        _columnsLocationEntityRoom.put("accuracy", new g_2.a_2("accuracy", "REAL", false, 0, null, 1));
        _columnsLocationEntityRoom.put("metadata", new g_2.a_2("metadata", "TEXT", false, 0, null, 1));
        _columnsLocationEntityRoom.put("timestamp", new g_2.a_2("timestamp", "TEXT", true, 0, null, 1));
        // Only uid has a nonzero primary-key position (1), which marks it as the single-column
        // key.
        _columnsLocationEntityRoom.put("uid", new g_2.a_2("uid", "INTEGER", true, 1, null, 1));
        final HashSet<g_2.b_2> _foreignKeysLocationEntityRoom = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesLocationEntityRoom = new HashSet<g_2.d_2>(0);
        final g_2 _infoLocationEntityRoom = new g_2("LocationEntityRoom", _columnsLocationEntityRoom, _foreignKeysLocationEntityRoom, _indicesLocationEntityRoom);
        final g_2 _existingLocationEntityRoom = g_2.a(db, "LocationEntityRoom");
        // The comparison covers columns, foreign keys and indices. The two empty sets mean the
        // tables on disk must have no foreign keys or indices either.
        if (! _infoLocationEntityRoom.equals(_existingLocationEntityRoom)) {
          return new t_2.b_2(false, "LocationEntityRoom(us.bravora.storage.local.databases.room.entities.LocationEntityRoom).\n"
                  + " Expected:\n" + _infoLocationEntityRoom + "\n"
                  + " Found:\n" + _existingLocationEntityRoom);
        }
        final HashMap<String, g_2.a_2> _columnsWifiEntityRoom = new HashMap<String, g_2.a_2>(4);
        _columnsWifiEntityRoom.put("ssdi", new g_2.a_2("ssdi", "TEXT", true, 0, null, 1));
        _columnsWifiEntityRoom.put("metadata", new g_2.a_2("metadata", "TEXT", false, 0, null, 1));
        _columnsWifiEntityRoom.put("timestamp", new g_2.a_2("timestamp", "TEXT", true, 0, null, 1));
        _columnsWifiEntityRoom.put("uid", new g_2.a_2("uid", "INTEGER", true, 1, null, 1));
        final HashSet<g_2.b_2> _foreignKeysWifiEntityRoom = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesWifiEntityRoom = new HashSet<g_2.d_2>(0);
        final g_2 _infoWifiEntityRoom = new g_2("WifiEntityRoom", _columnsWifiEntityRoom, _foreignKeysWifiEntityRoom, _indicesWifiEntityRoom);
        final g_2 _existingWifiEntityRoom = g_2.a(db, "WifiEntityRoom");
        if (! _infoWifiEntityRoom.equals(_existingWifiEntityRoom)) {
          return new t_2.b_2(false, "WifiEntityRoom(us.bravora.storage.local.databases.room.entities.WifiEntityRoom).\n"
                  + " Expected:\n" + _infoWifiEntityRoom + "\n"
                  + " Found:\n" + _existingWifiEntityRoom);
        }
        final HashMap<String, g_2.a_2> _columnsSensorEntityRoom = new HashMap<String, g_2.a_2>(7);
        _columnsSensorEntityRoom.put("x", new g_2.a_2("x", "REAL", true, 0, null, 1));
        _columnsSensorEntityRoom.put("y", new g_2.a_2("y", "REAL", true, 0, null, 1));
        // z is the one nullable numeric column in SensorEntityRoom; x and y are NOT NULL, and the
        // CREATE statement must stay in step with this.
        _columnsSensorEntityRoom.put("z", new g_2.a_2("z", "REAL", false, 0, null, 1));
        _columnsSensorEntityRoom.put("type", new g_2.a_2("type", "TEXT", true, 0, null, 1));
        _columnsSensorEntityRoom.put("metadata", new g_2.a_2("metadata", "TEXT", false, 0, null, 1));
        _columnsSensorEntityRoom.put("timestamp", new g_2.a_2("timestamp", "TEXT", true, 0, null, 1));
        _columnsSensorEntityRoom.put("uid", new g_2.a_2("uid", "INTEGER", true, 1, null, 1));
        final HashSet<g_2.b_2> _foreignKeysSensorEntityRoom = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesSensorEntityRoom = new HashSet<g_2.d_2>(0);
        final g_2 _infoSensorEntityRoom = new g_2("SensorEntityRoom", _columnsSensorEntityRoom, _foreignKeysSensorEntityRoom, _indicesSensorEntityRoom);
        final g_2 _existingSensorEntityRoom = g_2.a(db, "SensorEntityRoom");
        if (! _infoSensorEntityRoom.equals(_existingSensorEntityRoom)) {
          return new t_2.b_2(false, "SensorEntityRoom(us.bravora.storage.local.databases.room.entities.SensorEntityRoom).\n"
                  + " Expected:\n" + _infoSensorEntityRoom + "\n"
                  + " Found:\n" + _existingSensorEntityRoom);
        }
        final HashMap<String, g_2.a_2> _columnsPeripheralEntityRoom = new HashMap<String, g_2.a_2>(4);
        _columnsPeripheralEntityRoom.put("name", new g_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsPeripheralEntityRoom.put("metadata", new g_2.a_2("metadata", "TEXT", false, 0, null, 1));
        _columnsPeripheralEntityRoom.put("timestamp", new g_2.a_2("timestamp", "TEXT", true, 0, null, 1));
        _columnsPeripheralEntityRoom.put("uid", new g_2.a_2("uid", "INTEGER", true, 1, null, 1));
        final HashSet<g_2.b_2> _foreignKeysPeripheralEntityRoom = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesPeripheralEntityRoom = new HashSet<g_2.d_2>(0);
        final g_2 _infoPeripheralEntityRoom = new g_2("PeripheralEntityRoom", _columnsPeripheralEntityRoom, _foreignKeysPeripheralEntityRoom, _indicesPeripheralEntityRoom);
        final g_2 _existingPeripheralEntityRoom = g_2.a(db, "PeripheralEntityRoom");
        if (! _infoPeripheralEntityRoom.equals(_existingPeripheralEntityRoom)) {
          return new t_2.b_2(false, "PeripheralEntityRoom(us.bravora.storage.local.databases.room.entities.PeripheralEntityRoom).\n"
                  + " Expected:\n" + _infoPeripheralEntityRoom + "\n"
                  + " Found:\n" + _existingPeripheralEntityRoom);
        }
        final HashMap<String, g_2.a_2> _columnsBatteryEntityRoom = new HashMap<String, g_2.a_2>(5);
        _columnsBatteryEntityRoom.put("scale", new g_2.a_2("scale", "INTEGER", true, 0, null, 1));
        _columnsBatteryEntityRoom.put("level", new g_2.a_2("level", "INTEGER", true, 0, null, 1));
        _columnsBatteryEntityRoom.put("metadata", new g_2.a_2("metadata", "TEXT", false, 0, null, 1));
        _columnsBatteryEntityRoom.put("timestamp", new g_2.a_2("timestamp", "TEXT", true, 0, null, 1));
        _columnsBatteryEntityRoom.put("uid", new g_2.a_2("uid", "INTEGER", true, 1, null, 1));
        final HashSet<g_2.b_2> _foreignKeysBatteryEntityRoom = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesBatteryEntityRoom = new HashSet<g_2.d_2>(0);
        final g_2 _infoBatteryEntityRoom = new g_2("BatteryEntityRoom", _columnsBatteryEntityRoom, _foreignKeysBatteryEntityRoom, _indicesBatteryEntityRoom);
        final g_2 _existingBatteryEntityRoom = g_2.a(db, "BatteryEntityRoom");
        if (! _infoBatteryEntityRoom.equals(_existingBatteryEntityRoom)) {
          return new t_2.b_2(false, "BatteryEntityRoom(us.bravora.storage.local.databases.room.entities.BatteryEntityRoom).\n"
                  + " Expected:\n" + _infoBatteryEntityRoom + "\n"
                  + " Found:\n" + _existingBatteryEntityRoom);
        }
        final HashMap<String, g_2.a_2> _columnsStatisticEntityRoom = new HashMap<String, g_2.a_2>(5);
        _columnsStatisticEntityRoom.put("count", new g_2.a_2("count", "INTEGER", true, 0, null, 1));
        _columnsStatisticEntityRoom.put("type", new g_2.a_2("type", "TEXT", true, 0, null, 1));
        _columnsStatisticEntityRoom.put("metadata", new g_2.a_2("metadata", "TEXT", false, 0, null, 1));
        _columnsStatisticEntityRoom.put("timestamp", new g_2.a_2("timestamp", "TEXT", true, 0, null, 1));
        _columnsStatisticEntityRoom.put("uid", new g_2.a_2("uid", "INTEGER", true, 1, null, 1));
        final HashSet<g_2.b_2> _foreignKeysStatisticEntityRoom = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesStatisticEntityRoom = new HashSet<g_2.d_2>(0);
        final g_2 _infoStatisticEntityRoom = new g_2("StatisticEntityRoom", _columnsStatisticEntityRoom, _foreignKeysStatisticEntityRoom, _indicesStatisticEntityRoom);
        final g_2 _existingStatisticEntityRoom = g_2.a(db, "StatisticEntityRoom");
        if (! _infoStatisticEntityRoom.equals(_existingStatisticEntityRoom)) {
          return new t_2.b_2(false, "StatisticEntityRoom(us.bravora.storage.local.databases.room.entities.StatisticEntityRoom).\n"
                  + " Expected:\n" + _infoStatisticEntityRoom + "\n"
                  + " Found:\n" + _existingStatisticEntityRoom);
        }
        // Returning true means all six tables matched, so opening the database can go on.
        return new t_2.b_2(true, null);
      }
    }, "2c94422adaeef51dfab90706db997894", "5c320f72a95ae1fd8ca04ca71606e415");
    // config.b, config.c and the open callback are handed to the helper factory that config.a
    // supplies.
    final o1.j_2.b_2 _sqliteConfig = o1.j_2.b_2.a(config.b).c(config.c).b(_openCallback).a();
    final o1.j_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<l1.c_2> k(
      Map<Class<? extends l1.b_2>, l1.b_2> autoMigrationSpecs) {
    // There are no automatic migrations, so any schema change must come with migrations supplied
    // elsewhere or a destructive fallback.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends l1.b_2>> q() {
    // The returned set is empty, matching the empty migration list from k().
    final HashSet<Class<? extends l1.b_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends l1.b_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> r() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO interface is mapped to the converters of the class that serves it, following the
    // same pairing as the getters above.
    _typeConvertersMap.put(LocationDao.class, LocationDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(WifiDao.class, WifiDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SensorDao.class, SensorDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ReadingDao.class, PeripheralDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(EventDao.class, BatteryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CellDao.class, StatisticDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
