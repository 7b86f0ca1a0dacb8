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

import l1.b_2;
import l1.c_2;
import m1.g_2;
import o1.i;
import o1.j_2;

/**
 * Database implementation with three tables, ItsMeAccount, AuditLogResponse and
 * WorkstationResponse, at schema version 9. Each DAO is created lazily, at most once per database
 * instance.
 */
public final class ItsMeSdkDatabase_Impl extends ItsMeSdkDatabase {
    /**
     * The DAO fields are volatile so that the unlocked first read in each getter sees either null
     * or a fully constructed DAO.
     */
    private volatile AccountDao2 accountDao;

    private volatile AuditLogDao auditLogDao;

    private volatile WorkstationDao workstationDao;

    /**
     * Returns the AuditLogDao. The second null check inside the lock stops two racing threads from
     * each creating an instance.
     */
    @Override
    public AuditLogDao getAccountDao() {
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
     * Returns the AccountDao2, backed by ItsMeAccountDaoImpl, using the same double-checked
     * locking.
     */
    @Override
    public AccountDao2 getWorkstationDao() {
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
     * Returns the WorkstationDao, backed by WorkstationResponseDaoImpl, using the same
     * double-checked locking.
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

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // These three names must match the tables created in createAllTables exactly. Both maps
        // are empty because no table has a shadow table and no view is tracked.
        return new InvalidationTracker(this, shadowTablesMap, _viewTables, "ItsMeAccount","AuditLogResponse","WorkstationResponse");
    }

    @Override
    protected j_2 createOpenHelper(DatabaseConfiguration configuration) {
        // The 9 passed to the delegate is the schema version. The identity hash written into
        // room_master_table in createAllTables must stay identical to the first hash string passed
        // to RoomOpenHelper below, because Room compares the stored value with that hash when the
        // database opens.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
            @Override
            public void createAllTables(i _db) {
                // IF NOT EXISTS makes these statements harmless when a table is already present.
                // Any change to a column here must be mirrored in onValidateSchema and in the
                // identity hash.
                _db.v("CREATE TABLE IF NOT EXISTS `ItsMeAccount` (`pairingUId` TEXT NOT NULL, `license` TEXT NOT NULL, `lastModified` INTEGER NOT NULL, `email` TEXT NOT NULL, `userSettings` TEXT, `oldAccount` INTEGER NOT NULL, `enrollmentType` INTEGER NOT NULL, `status` INTEGER NOT NULL, `accountType` INTEGER NOT NULL, `issuer` TEXT, `linkedPairingUIds` TEXT NOT NULL, `userProfileResponse` TEXT, PRIMARY KEY(`pairingUId`))");
                _db.v("CREATE TABLE IF NOT EXISTS `AuditLogResponse` (`logUuid` TEXT NOT NULL, `logId` TEXT NOT NULL, `location` TEXT, `logType` TEXT, `workstation` TEXT, `workstationEvent` TEXT, `tfa` TEXT, `sa` TEXT, `event` TEXT, `time` TEXT, `applicationType` TEXT, `application` TEXT NOT NULL, `description` TEXT, `pairingUid` TEXT, `content` TEXT, PRIMARY KEY(`logUuid`))");
                _db.v("CREATE TABLE IF NOT EXISTS `WorkstationResponse` (`id` INTEGER NOT NULL, `uniqueWorkstationId` TEXT, `uniqueDeviceId` TEXT, `name` TEXT, `username` TEXT, `state` INTEGER, `systemAttributes` TEXT, `userId` INTEGER NOT NULL, `paired` INTEGER NOT NULL, `lastIPAddress` TEXT, `publicKey` TEXT, `domainName` TEXT, `operatingSystem` TEXT, `uniqueUserId` TEXT, `pinned` INTEGER NOT NULL, `persistent` INTEGER, `encryptedTotpSeed` TEXT, `totpSeed` TEXT, `pairingUid` TEXT, `content` TEXT, PRIMARY KEY(`id`))");
                _db.v("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row id 42 holds the identity hash. OR REPLACE lets this statement run again
                // without a duplicate-key failure.
                _db.v("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e054eb924eacca0bf94379f8f6035f77')");
            }

            @Override
            public void dropAllTables(i _db) {
                // Only the three entity tables are dropped. room_master_table is kept.
                _db.v("DROP TABLE IF EXISTS `ItsMeAccount`");
                _db.v("DROP TABLE IF EXISTS `AuditLogResponse`");
                _db.v("DROP TABLE IF EXISTS `WorkstationResponse`");
                if (ItsMeSdkDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = ItsMeSdkDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        ItsMeSdkDatabase_Impl.this.h.get(_i).b(_db);
                    }
                }
            }

            @Override
            protected void onCreate(i _db) {
                if (ItsMeSdkDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = ItsMeSdkDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        ItsMeSdkDatabase_Impl.this.h.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void onOpen(i _db) {
                // The field a is assigned before x(_db) and the loop run, so both see the database
                // already in place.
                ItsMeSdkDatabase_Impl.this.a = _db;
                ItsMeSdkDatabase_Impl.this.x(_db);
                if (ItsMeSdkDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = ItsMeSdkDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        ItsMeSdkDatabase_Impl.this.h.get(_i).c(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(i _db) {
            }

            @Override
            public void onPostMigrate(i _db) {
                m1.c_2.b(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(i _db) {
                // Each column entry must agree with the CREATE TABLE statement above. The boolean
                // is true exactly where the column is NOT NULL: license is true and userSettings
                // is false. The following 1 marks the primary-key column (pairingUId) and 0 marks
                // every other column. The map capacity of 12 equals the column count.
                final HashMap<String, g_2.a_2> _columnsItsMeAccount = new HashMap<String, g_2.a_2>(12);
                _columnsItsMeAccount.put("pairingUId", new g_2.a_2("pairingUId", "TEXT", true, 1, null, 1));
                _columnsItsMeAccount.put("license", new g_2.a_2("license", "TEXT", true, 0, null, 1));
                _columnsItsMeAccount.put("lastModified", new g_2.a_2("lastModified", "INTEGER", true, 0, null, 1));
                _columnsItsMeAccount.put("email", new g_2.a_2("email", "TEXT", true, 0, null, 1));
                _columnsItsMeAccount.put("userSettings", new g_2.a_2("userSettings", "TEXT", false, 0, null, 1));
                _columnsItsMeAccount.put("oldAccount", new g_2.a_2("oldAccount", "INTEGER", true, 0, null, 1));
                _columnsItsMeAccount.put("enrollmentType", new g_2.a_2("enrollmentType", "INTEGER", true, 0, null, 1));
                _columnsItsMeAccount.put("status", new g_2.a_2("status", "INTEGER", true, 0, null, 1));
                _columnsItsMeAccount.put("accountType", new g_2.a_2("accountType", "INTEGER", true, 0, null, 1));
                _columnsItsMeAccount.put("issuer", new g_2.a_2("issuer", "TEXT", false, 0, null, 1));
                _columnsItsMeAccount.put("linkedPairingUIds", new g_2.a_2("linkedPairingUIds", "TEXT", true, 0, null, 1));
                _columnsItsMeAccount.put("userProfileResponse", new g_2.a_2("userProfileResponse", "TEXT", false, 0, null, 1));
                final HashSet<g_2.b_2> _foreignKeysItsMeAccount = new HashSet<g_2.b_2>(0);
                final HashSet<g_2.d_2> _indicesItsMeAccount = new HashSet<g_2.d_2>(0);
                final g_2 _infoItsMeAccount = new g_2("ItsMeAccount", _columnsItsMeAccount, _foreignKeysItsMeAccount, _indicesItsMeAccount);
                final g_2 _existingItsMeAccount = g_2.a(_db, "ItsMeAccount");
                // Tables are checked in order and the first mismatch returns at once, so later
                // tables are not checked. The message prints both the expected and the found
                // description for comparison.
                if (!_infoItsMeAccount.equals(_existingItsMeAccount)) {
                    return new RoomOpenHelper.ValidationResult(false, "ItsMeAccount(com.bravora.android.sdk.api.account.ItsMeAccount).\n"
                            + " Expected:\n" + _infoItsMeAccount + "\n"
                            + " Found:\n" + _existingItsMeAccount);
                }
                // This table has 15 columns with logUuid as the key. Only logId and application
                // are NOT NULL besides the key.
                final HashMap<String, g_2.a_2> _columnsAuditLogResponse = new HashMap<String, g_2.a_2>(15);
                _columnsAuditLogResponse.put("logUuid", new g_2.a_2("logUuid", "TEXT", true, 1, null, 1));
                _columnsAuditLogResponse.put("logId", new g_2.a_2("logId", "TEXT", true, 0, null, 1));
                _columnsAuditLogResponse.put("location", new g_2.a_2("location", "TEXT", false, 0, null, 1));
                _columnsAuditLogResponse.put("logType", new g_2.a_2("logType", "TEXT", false, 0, null, 1));
                _columnsAuditLogResponse.put("workstation", new g_2.a_2("workstation", "TEXT", false, 0, null, 1));
                _columnsAuditLogResponse.put("workstationEvent", new g_2.a_2("workstationEvent", "TEXT", false, 0, null, 1));
                _columnsAuditLogResponse.put("tfa", new g_2.a_2("tfa", "TEXT", false, 0, null, 1));
                _columnsAuditLogResponse.put("sa", new g_2.a_2("sa", "TEXT", false, 0, null, 1));
                _columnsAuditLogResponse.put("event", new g_2.a_2("event", "TEXT", false, 0, null, 1));
                _columnsAuditLogResponse.put("time", new g_2.a_2("time", "TEXT", false, 0, null, 1));
                _columnsAuditLogResponse.put("applicationType", new g_2.a_2("applicationType", "TEXT", false, 0, null, 1));
                _columnsAuditLogResponse.put("application", new g_2.a_2("application", "TEXT", true, 0, null, 1));
                _columnsAuditLogResponse.put("description", new g_2.a_2("description", "TEXT", false, 0, null, 1));
                _columnsAuditLogResponse.put("pairingUid", new g_2.a_2("pairingUid", "TEXT", false, 0, null, 1));
                _columnsAuditLogResponse.put("content", new g_2.a_2("content", "TEXT", false, 0, null, 1));
                final HashSet<g_2.b_2> _foreignKeysAuditLogResponse = new HashSet<g_2.b_2>(0);
                final HashSet<g_2.d_2> _indicesAuditLogResponse = new HashSet<g_2.d_2>(0);
                final g_2 _infoAuditLogResponse = new g_2("AuditLogResponse", _columnsAuditLogResponse, _foreignKeysAuditLogResponse, _indicesAuditLogResponse);
                final g_2 _existingAuditLogResponse = g_2.a(_db, "AuditLogResponse");
                if (!_infoAuditLogResponse.equals(_existingAuditLogResponse)) {
                    return new RoomOpenHelper.ValidationResult(false, "AuditLogResponse(com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse).\n"
                            + " Expected:\n" + _infoAuditLogResponse + "\n"
                            + " Found:\n" + _existingAuditLogResponse);
                }
                // This table has 20 columns with id as the key. Nullable INTEGER columns such as
                // state and persistent carry false here, to match their CREATE TABLE definitions.
                final HashMap<String, g_2.a_2> _columnsWorkstationResponse = new HashMap<String, g_2.a_2>(20);
                _columnsWorkstationResponse.put("id", new g_2.a_2("id", "INTEGER", true, 1, null, 1));
                _columnsWorkstationResponse.put("uniqueWorkstationId", new g_2.a_2("uniqueWorkstationId", "TEXT", false, 0, null, 1));
                _columnsWorkstationResponse.put("uniqueDeviceId", new g_2.a_2("uniqueDeviceId", "TEXT", false, 0, null, 1));
                _columnsWorkstationResponse.put("name", new g_2.a_2("name", "TEXT", false, 0, null, 1));
                _columnsWorkstationResponse.put("username", new g_2.a_2("username", "TEXT", false, 0, null, 1));
                _columnsWorkstationResponse.put("state", new g_2.a_2("state", "INTEGER", false, 0, null, 1));
                _columnsWorkstationResponse.put("systemAttributes", new g_2.a_2("systemAttributes", "TEXT", false, 0, null, 1));
                _columnsWorkstationResponse.put("userId", new g_2.a_2("userId", "INTEGER", true, 0, null, 1));
                _columnsWorkstationResponse.put("paired", new g_2.a_2("paired", "INTEGER", true, 0, null, 1));
                _columnsWorkstationResponse.put("lastIPAddress", new g_2.a_2("lastIPAddress", "TEXT", false, 0, null, 1));
                _columnsWorkstationResponse.put("publicKey", new g_2.a_2("publicKey", "TEXT", false, 0, null, 1));
                _columnsWorkstationResponse.put("domainName", new g_2.a_2("domainName", "TEXT", false, 0, null, 1));
                _columnsWorkstationResponse.put("operatingSystem", new g_2.a_2("operatingSystem", "TEXT", false, 0, null, 1));
                _columnsWorkstationResponse.put("uniqueUserId", new g_2.a_2("uniqueUserId", "TEXT", false, 0, null, 1));
                _columnsWorkstationResponse.put("pinned", new g_2.a_2("pinned", "INTEGER", true, 0, null, 1));
                _columnsWorkstationResponse.put("persistent", new g_2.a_2("persistent", "INTEGER", false, 0, null, 1));
                _columnsWorkstationResponse.put("encryptedTotpSeed", new g_2.a_2("encryptedTotpSeed", "TEXT", false, 0, null, 1));
                _columnsWorkstationResponse.put("totpSeed", new g_2.a_2("totpSeed", "TEXT", false, 0, null, 1));
                _columnsWorkstationResponse.put("pairingUid", new g_2.a_2("pairingUid", "TEXT", false, 0, null, 1));
                _columnsWorkstationResponse.put("content", new g_2.a_2("content", "TEXT", false, 0, null, 1));
                final HashSet<g_2.b_2> _foreignKeysWorkstationResponse = new HashSet<g_2.b_2>(0);
                final HashSet<g_2.d_2> _indicesWorkstationResponse = new HashSet<g_2.d_2>(0);
                final g_2 _infoWorkstationResponse = new g_2("WorkstationResponse", _columnsWorkstationResponse, _foreignKeysWorkstationResponse, _indicesWorkstationResponse);
                final g_2 _existingWorkstationResponse = g_2.a(_db, "WorkstationResponse");
                if (!_infoWorkstationResponse.equals(_existingWorkstationResponse)) {
                    return new RoomOpenHelper.ValidationResult(false, "WorkstationResponse(com.bravora.android.sdk.api.models.response.WorkstationResponse).\n"
                            + " Expected:\n" + _infoWorkstationResponse + "\n"
                            + " Found:\n" + _existingWorkstationResponse);
                }
                // Returned only after all three tables match what the database holds.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "e054eb924eacca0bf94379f8f6035f77", "818dd5cb7a3dfbb3eecc94634dabba70");
        final j_2.b_2 _builder = j_2.b_2.a(configuration.b).c(configuration.c).b(_openCallback).a();
        final j_2 _helper = configuration.a.a(_builder);
        return _helper;
    }

    /**
     * No automatic migration is declared, so the returned list is empty. Arrays.asList() gives a
     * fixed-size list, and adding to it throws UnsupportedOperationException.
     */
    @Override
    public List<c_2> getAutoMigrations(
            Map<Class<? extends b_2>, b_2> autoMigrationSpecs) {
        return Arrays.asList();
    }

    /**
     * This set is empty because no automatic migration is declared that would need a spec.
     */
    @Override
    public Set<Class<? extends b_2>> getRequiredAutoMigrationSpecs() {
        return new HashSet<Class<? extends b_2>>();
    }

    /**
     * Keys are the DAO interfaces and values are the converter classes that each implementation
     * reports it needs. A new DAO needs its own entry here.
     */
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(AccountDao2.class, ItsMeAccountDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(AuditLogDao.class, AuditLogDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(WorkstationDao.class, WorkstationResponseDaoImpl.emptyClassList());
        return _typeConvertersMap;
    }
}
