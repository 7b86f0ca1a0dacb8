/*
 * Backs a Room database of three tables (ItsMeAccount, AuditLogResponse, WorkstationResponse) and
 * hands out one lazily built DAO per table. createOpenHelper wires a RoomOpenHelper delegate that
 * creates, drops, opens and validates the schema at version 9, while createInvalidationTracker
 * registers the same three tables so Room can tell observers which tables changed. The DAO getters
 * share the instance lock and their volatile fields. The delegate's onOpen stores the opened
 * database in mDatabase, which the rest of Room uses afterwards. Table names and columns must stay
 * identical across createAllTables, dropAllTables, clearAllTables, the tracker and
 * onValidateSchema, or opening fails validation.
 */
package com.bravora.android.sdk.api.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import app.account.db.AccountDao2;
import app.account.db.AuditLogDao;
import app.account.db.AuditLogDao_Impl;
import app.account.db.ItsMeAccountDaoImpl;
import app.account.db.WorkstationDao;
import app.account.db.WorkstationResponseDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class ItsMeSdkDatabase_Impl extends ItsMeSdkDatabase {
    /**
     * Each DAO field starts null and is set at most once under the instance lock; volatile lets
     * the unlocked fast-path read see a fully built DAO.
     */
    private volatile AccountDao2 accountDao;

    private volatile AuditLogDao auditLogDao;

    private volatile WorkstationDao workstationDao;

    /**
     * Double-checked lazy creation: the first read skips locking once the DAO exists, and the
     * second check inside the lock stops two racing threads from each building an
     * AuditLogDao_Impl.
     */
    @Override
    public AuditLogDao auditLogResponseDao() {
        if (auditLogDao != null) {
            return auditLogDao;
        } else {
            synchronized(this) {
                if(auditLogDao == null) {
                    auditLogDao = new AuditLogDao_Impl(this);
                }
                return auditLogDao;
            }
        }
    }

    /**
     * Same double-checked pattern as auditLogResponseDao, building an ItsMeAccountDaoImpl over
     * this database on first call.
     */
    @Override
    public AccountDao2 getAccountDao() {
        if (accountDao != null) {
            return accountDao;
        } else {
            synchronized(this) {
                if(accountDao == null) {
                    accountDao = new ItsMeAccountDaoImpl(this);
                }
                return accountDao;
            }
        }
    }

    /**
     * Despite its name, this returns the WorkstationDao backed by WorkstationResponseDaoImpl,
     * built once with the same double-checked pattern.
     */
    @Override
    public WorkstationDao getAuditLogDao() {
        if (workstationDao != null) {
            return workstationDao;
        } else {
            synchronized(this) {
                if(workstationDao == null) {
                    workstationDao = new WorkstationResponseDaoImpl(this);
                }
                return workstationDao;
            }
        }
    }

    /**
     * Empties all three tables in one transaction, so either every DELETE commits or none does,
     * then compacts the file.
     */
    @Override
    public void clearAllTables() {
        // Room throws here when called on the main thread, unless main-thread queries were allowed
        // in the configuration.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // If any DELETE throws, setTransactionSuccessful is skipped and endTransaction rolls
            // all three back; the finally block still runs before the exception propagates.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `ItsMeAccount`");
            _db.execSQL("DELETE FROM `AuditLogResponse`");
            _db.execSQL("DELETE FROM `WorkstationResponse`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint moves the logged deletions into the main database file before
            // it is vacuumed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction; if the caller already held an outer
            // transaction, endTransaction only closed the nested level, inTransaction stays true
            // and the vacuum is skipped.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * The tracker watches exactly these three tables; the empty maps mean no FTS shadow tables and
     * no views need to be mapped to their base tables.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, shadowTablesMap, _viewTables, "ItsMeAccount","AuditLogResponse","WorkstationResponse");
    }

    /**
     * Builds the platform open helper whose callback is a RoomOpenHelper, so creation, upgrade and
     * validation all pass through the delegate below.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's version, 9, is compared with the on-disk version to decide between
        // onCreate, a migration, or a destructive rebuild.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column types and NOT NULL flags here must match the TableInfo columns in
                // onValidateSchema exactly, or the first open after creation fails validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ItsMeAccount` (`pairingUId` TEXT NOT NULL, `license` TEXT NOT NULL, `lastModified` INTEGER NOT NULL, `email` TEXT NOT NULL, `userSettings` TEXT, `oldAccount` INTEGER NOT NULL, `enrollmentType` INTEGER NOT NULL, `status` INTEGER NOT NULL, `accountType` INTEGER NOT NULL, `issuer` TEXT, `linkedPairingUIds` TEXT NOT NULL, `userProfileResponse` TEXT, PRIMARY KEY(`pairingUId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `AuditLogResponse` (`logUuid` TEXT NOT NULL, `logId` TEXT NOT NULL, `location` TEXT, `logType` TEXT, `workstation` TEXT, `workstationEvent` TEXT, `tfa` TEXT, `sa` TEXT, `event` TEXT, `time` TEXT, `applicationType` TEXT, `application` TEXT NOT NULL, `description` TEXT, `pairingUid` TEXT, `content` TEXT, PRIMARY KEY(`logUuid`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `WorkstationResponse` (`id` INTEGER NOT NULL, `uniqueWorkstationId` TEXT, `uniqueDeviceId` TEXT, `name` TEXT, `username` TEXT, `state` INTEGER, `systemAttributes` TEXT, `userId` INTEGER NOT NULL, `paired` INTEGER NOT NULL, `lastIPAddress` TEXT, `publicKey` TEXT, `domainName` TEXT, `operatingSystem` TEXT, `uniqueUserId` TEXT, `pinned` INTEGER NOT NULL, `persistent` INTEGER, `encryptedTotpSeed` TEXT, `totpSeed` TEXT, `pairingUid` TEXT, `content` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the identity hash, the same string passed as RoomOpenHelper's first hash
                // argument, so later opens can tell whether the schema on disk matches this code.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e054eb924eacca0bf94379f8f6035f77')");
            }

            // Used for destructive recreation: drops the three tables, then lets each registered
            // callback react before createAllTables runs again.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `ItsMeAccount`");
                _db.execSQL("DROP TABLE IF EXISTS `AuditLogResponse`");
                _db.execSQL("DROP TABLE IF EXISTS `WorkstationResponse`");
                // mCallbacks may be null when the builder registered no callbacks; the indexed
                // loop calls them in registration order.
                if (ItsMeSdkDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = ItsMeSdkDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ItsMeSdkDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (ItsMeSdkDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = ItsMeSdkDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ItsMeSdkDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase must be set before the tracker is initialised and callbacks run, since
                // both may query through this database.
                ItsMeSdkDatabase_Impl.this.mDatabase = _db;
                ItsMeSdkDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (ItsMeSdkDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = ItsMeSdkDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ItsMeSdkDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            // Removes any leftover FTS content-sync triggers after a migration; no FTS tables are
            // declared here.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Compares each table's expected shape with what TableInfo.read finds on disk,
            // stopping at the first mismatch, so later tables are not checked once one fails.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsItsMeAccount = new HashMap<String, TableInfo.Column>(12);
                // Column arguments are name, type affinity, not-null flag, primary-key position (1
                // for the key column, 0 otherwise), default value (none) and created-from flag.
                _columnsItsMeAccount.put("pairingUId", new TableInfo.Column("pairingUId", "TEXT", true, 1, null, 1));
                _columnsItsMeAccount.put("license", new TableInfo.Column("license", "TEXT", true, 0, null, 1));
                _columnsItsMeAccount.put("lastModified", new TableInfo.Column("lastModified", "INTEGER", true, 0, null, 1));
                _columnsItsMeAccount.put("email", new TableInfo.Column("email", "TEXT", true, 0, null, 1));
                _columnsItsMeAccount.put("userSettings", new TableInfo.Column("userSettings", "TEXT", false, 0, null, 1));
                _columnsItsMeAccount.put("oldAccount", new TableInfo.Column("oldAccount", "INTEGER", true, 0, null, 1));
                _columnsItsMeAccount.put("enrollmentType", new TableInfo.Column("enrollmentType", "INTEGER", true, 0, null, 1));
                _columnsItsMeAccount.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                _columnsItsMeAccount.put("accountType", new TableInfo.Column("accountType", "INTEGER", true, 0, null, 1));
                _columnsItsMeAccount.put("issuer", new TableInfo.Column("issuer", "TEXT", false, 0, null, 1));
                _columnsItsMeAccount.put("linkedPairingUIds", new TableInfo.Column("linkedPairingUIds", "TEXT", true, 0, null, 1));
                _columnsItsMeAccount.put("userProfileResponse", new TableInfo.Column("userProfileResponse", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysItsMeAccount = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesItsMeAccount = new HashSet<TableInfo.Index>(0);
                // No foreign keys or indices are declared, so an on-disk index on this table would
                // also make the comparison fail.
                final TableInfo _infoItsMeAccount = new TableInfo("ItsMeAccount", _columnsItsMeAccount, _foreignKeysItsMeAccount, _indicesItsMeAccount);
                final TableInfo _existingItsMeAccount = TableInfo.read(_db, "ItsMeAccount");
                // Example: if an older file lacks userProfileResponse, the read map has 11 columns
                // against the expected 12, equals is false, and the message prints both
                // descriptions for diagnosis.
                if (!_infoItsMeAccount.equals(_existingItsMeAccount)) {
                    return new RoomOpenHelper.ValidationResult(false, "ItsMeAccount(com.bravora.android.sdk.api.account.ItsMeAccount).\n"
                            + " Expected:\n" + _infoItsMeAccount + "\n"
                            + " Found:\n" + _existingItsMeAccount);
                }
                // The capacity of 15 matches the AuditLogResponse column count; only logUuid,
                // logId and application are NOT NULL.
                final HashMap<String, TableInfo.Column> _columnsAuditLogResponse = new HashMap<String, TableInfo.Column>(15);
                _columnsAuditLogResponse.put("logUuid", new TableInfo.Column("logUuid", "TEXT", true, 1, null, 1));
                _columnsAuditLogResponse.put("logId", new TableInfo.Column("logId", "TEXT", true, 0, null, 1));
                _columnsAuditLogResponse.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, 1));
                _columnsAuditLogResponse.put("logType", new TableInfo.Column("logType", "TEXT", false, 0, null, 1));
                _columnsAuditLogResponse.put("workstation", new TableInfo.Column("workstation", "TEXT", false, 0, null, 1));
                _columnsAuditLogResponse.put("workstationEvent", new TableInfo.Column("workstationEvent", "TEXT", false, 0, null, 1));
                _columnsAuditLogResponse.put("tfa", new TableInfo.Column("tfa", "TEXT", false, 0, null, 1));
                _columnsAuditLogResponse.put("sa", new TableInfo.Column("sa", "TEXT", false, 0, null, 1));
                _columnsAuditLogResponse.put("event", new TableInfo.Column("event", "TEXT", false, 0, null, 1));
                _columnsAuditLogResponse.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, 1));
                _columnsAuditLogResponse.put("applicationType", new TableInfo.Column("applicationType", "TEXT", false, 0, null, 1));
                _columnsAuditLogResponse.put("application", new TableInfo.Column("application", "TEXT", true, 0, null, 1));
                _columnsAuditLogResponse.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
                _columnsAuditLogResponse.put("pairingUid", new TableInfo.Column("pairingUid", "TEXT", false, 0, null, 1));
                _columnsAuditLogResponse.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAuditLogResponse = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAuditLogResponse = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAuditLogResponse = new TableInfo("AuditLogResponse", _columnsAuditLogResponse, _foreignKeysAuditLogResponse, _indicesAuditLogResponse);
                final TableInfo _existingAuditLogResponse = TableInfo.read(_db, "AuditLogResponse");
                if (!_infoAuditLogResponse.equals(_existingAuditLogResponse)) {
                    return new RoomOpenHelper.ValidationResult(false, "AuditLogResponse(com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse).\n"
                            + " Expected:\n" + _infoAuditLogResponse + "\n"
                            + " Found:\n" + _existingAuditLogResponse);
                }
                final HashMap<String, TableInfo.Column> _columnsWorkstationResponse = new HashMap<String, TableInfo.Column>(20);
                // id is INTEGER NOT NULL with primary-key position 1, matching PRIMARY KEY(`id`)
                // in createAllTables.
                _columnsWorkstationResponse.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsWorkstationResponse.put("uniqueWorkstationId", new TableInfo.Column("uniqueWorkstationId", "TEXT", false, 0, null, 1));
                _columnsWorkstationResponse.put("uniqueDeviceId", new TableInfo.Column("uniqueDeviceId", "TEXT", false, 0, null, 1));
                _columnsWorkstationResponse.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsWorkstationResponse.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, 1));
                // state and persistent are nullable INTEGER columns, unlike paired, pinned and
                // userId, so their not-null flag here is false.
                _columnsWorkstationResponse.put("state", new TableInfo.Column("state", "INTEGER", false, 0, null, 1));
                _columnsWorkstationResponse.put("systemAttributes", new TableInfo.Column("systemAttributes", "TEXT", false, 0, null, 1));
                _columnsWorkstationResponse.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, 1));
                _columnsWorkstationResponse.put("paired", new TableInfo.Column("paired", "INTEGER", true, 0, null, 1));
                _columnsWorkstationResponse.put("lastIPAddress", new TableInfo.Column("lastIPAddress", "TEXT", false, 0, null, 1));
                _columnsWorkstationResponse.put("publicKey", new TableInfo.Column("publicKey", "TEXT", false, 0, null, 1));
                _columnsWorkstationResponse.put("domainName", new TableInfo.Column("domainName", "TEXT", false, 0, null, 1));
                _columnsWorkstationResponse.put("operatingSystem", new TableInfo.Column("operatingSystem", "TEXT", false, 0, null, 1));
                _columnsWorkstationResponse.put("uniqueUserId", new TableInfo.Column("uniqueUserId", "TEXT", false, 0, null, 1));
                _columnsWorkstationResponse.put("pinned", new TableInfo.Column("pinned", "INTEGER", true, 0, null, 1));
                _columnsWorkstationResponse.put("persistent", new TableInfo.Column("persistent", "INTEGER", false, 0, null, 1));
                _columnsWorkstationResponse.put("encryptedTotpSeed", new TableInfo.Column("encryptedTotpSeed", "TEXT", false, 0, null, 1));
                _columnsWorkstationResponse.put("totpSeed", new TableInfo.Column("totpSeed", "TEXT", false, 0, null, 1));
                _columnsWorkstationResponse.put("pairingUid", new TableInfo.Column("pairingUid", "TEXT", false, 0, null, 1));
                _columnsWorkstationResponse.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysWorkstationResponse = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesWorkstationResponse = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoWorkstationResponse = new TableInfo("WorkstationResponse", _columnsWorkstationResponse, _foreignKeysWorkstationResponse, _indicesWorkstationResponse);
                final TableInfo _existingWorkstationResponse = TableInfo.read(_db, "WorkstationResponse");
                if (!_infoWorkstationResponse.equals(_existingWorkstationResponse)) {
                    return new RoomOpenHelper.ValidationResult(false, "WorkstationResponse(com.bravora.android.sdk.api.models.response.WorkstationResponse).\n"
                            + " Expected:\n" + _infoWorkstationResponse + "\n"
                            + " Found:\n" + _existingWorkstationResponse);
                }
                // Reached only when all three tables matched their expected shape.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "e054eb924eacca0bf94379f8f6035f77", "818dd5cb7a3dfbb3eecc94634dabba70");
        // The database file name comes from the configuration; the callback is the RoomOpenHelper
        // above, and the configured factory builds the actual helper.
        final SupportSQLiteOpenHelper.Configuration _builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_builder);
        return _helper;
    }

    /**
     * No automatic migrations are declared, so schema version changes rely on migrations or
     * fallback settings in the builder configuration.
     */
    @Override
    public List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    /**
     * Maps each DAO interface to the type converter classes its implementation needs, letting Room
     * check them against the converters supplied when the database was built.
     */
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(AccountDao2.class, ItsMeAccountDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(AuditLogDao.class, AuditLogDao_Impl.getRequiredConverters());
        // WorkstationDao's implementation supplies an empty list, so it requires no type
        // converters.
        _typeConvertersMap.put(WorkstationDao.class, WorkstationResponseDaoImpl.emptyClassList());
        return _typeConvertersMap;
    }
}
