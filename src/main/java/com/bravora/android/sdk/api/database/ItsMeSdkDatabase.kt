/*
 * Keeps a Room database of three tables (accounts, audit log entries and workstations) at schema
 * version 9, shared as one instance per process. getDatabase builds it lazily with double-checked
 * locking, and on the first build hands the new instance to the account, audit log and workstation
 * repositories. Migrations carry an existing file forward one version at a time from 3 up to 9. A
 * file with no migration path is dropped and recreated rather than failing to open. Going through
 * getDatabase is what gets the repositories initialised, so callers should not build the database
 * themselves.
 */
package com.bravora.android.sdk.api.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.models.response.WorkstationResponse
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import app.account.db.AccountDao2
import app.account.db.AccountRepository
import app.account.db.AuditLogDao
import app.account.db.AuditLogRepository
import app.account.db.WorkstationDao
import app.account.db.WorkstationRepository

/**
 * The version must equal the end of the last migration (8 to 9); raising it without adding a
 * matching migration lets the destructive fallback wipe existing data.
 */
@Database(entities = [ItsMeAccount::class, AuditLogResponse::class, WorkstationResponse::class], version = 9)
abstract class ItsMeSdkDatabase : RoomDatabase() {

    abstract fun getAuditLogDao(): WorkstationDao
    abstract fun getAccountDao(): AccountDao2
    abstract fun auditLogResponseDao(): AuditLogDao

    companion object {
        /**
         * Volatile makes the reference written inside the lock visible to threads that read it on
         * the unlocked fast path.
         */
        @Volatile
        private var INSTANCE: ItsMeSdkDatabase? = null
        private val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite will only add a NOT NULL column if it has a default, which also fills the
                // rows already in the table.
                database.execSQL("ALTER TABLE ItsMeAccount ADD COLUMN accountType INTEGER DEFAULT 0 NOT NULL;")
            }
        }
        private val MIGRATION_4_5: Migration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE ItsMeAccount ADD COLUMN enrollmentType INTEGER DEFAULT 0 NOT NULL;")
                database.execSQL("ALTER TABLE ItsMeAccount ADD COLUMN status INTEGER DEFAULT 0 NOT NULL;")
            }
        }
        private val MIGRATION_5_6: Migration = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE ItsMeAccount ADD COLUMN issuer TEXT;")
                // After all migrations run, the tables must match the entity definitions in column
                // names, types and nullability, or Room throws when the database is opened.
                database.execSQL("CREATE TABLE AuditLogResponse (logUuid TEXT NOT NULL, location TEXT, logType TEXT, workstation TEXT, workstationEvent TEXT, tfa TEXT, sa TEXT, event TEXT, time TEXT, applicationType TEXT, application TEXT NOT NULL, description TEXT, pairingUid TEXT, PRIMARY KEY(logUuid));")
            }
        }
        private val MIGRATION_6_7: Migration = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE ItsMeAccount ADD COLUMN linkedPairingUIds TEXT DEFAULT '' NOT NULL;")
            }
        }
        private val MIGRATION_7_8: Migration = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The new logId column gets an empty-string default, so existing audit rows stay
                // valid under NOT NULL.
                database.execSQL("ALTER TABLE AuditLogResponse ADD COLUMN logId TEXT DEFAULT '' NOT NULL;")
                database.execSQL("ALTER TABLE AuditLogResponse ADD COLUMN content TEXT;")
            }
        }
        private val MIGRATION_8_9: Migration = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Nullable columns here must line up with the nullable fields of
                // WorkstationResponse, and NOT NULL with the non-null ones.
                database.execSQL("CREATE TABLE WorkstationResponse (id INTEGER NOT NULL, uniqueWorkstationId TEXT, uniqueDeviceId TEXT, name TEXT, username TEXT, state INTEGER, systemAttributes TEXT, userId INTEGER NOT NULL, paired INTEGER NOT NULL, lastIPAddress TEXT, publicKey TEXT, domainName TEXT, operatingSystem TEXT, uniqueUserId TEXT, pinned INTEGER NOT NULL, persistent INTEGER, encryptedTotpSeed TEXT, totpSeed TEXT, pairingUid TEXT, content TEXT, PRIMARY KEY(id));")
                database.execSQL("ALTER TABLE ItsMeAccount ADD COLUMN userProfileResponse TEXT;")
            }
        }

        private fun buildDatabase(context: Context): ItsMeSdkDatabase {
            // Room chains the migrations: a version-5 file runs 5_6, then 6_7, 7_8 and 8_9 in
            // order. A version-2 file has no path, so the fallback drops and recreates it empty.
            return Room.databaseBuilder(context, ItsMeSdkDatabase::class.java, "ItsMeSdk.db")
                .fallbackToDestructiveMigration()
                .addMigrations(
                    MIGRATION_3_4,
                    MIGRATION_4_5,
                    MIGRATION_5_6,
                    MIGRATION_6_7,
                    MIGRATION_7_8,
                    MIGRATION_8_9
                )
                .build()
        }

        fun getDatabase(context: Context): ItsMeSdkDatabase {
            // This read skips the lock once the instance exists, which is every call after the
            // first.
            val tempInstance = INSTANCE
            if (tempInstance != null) {
                return tempInstance
            }
            synchronized(this) {
                // The value is read again under the lock because another thread may have built the
                // instance while this one waited.
                var tempInstance2 = INSTANCE
                if (tempInstance2 == null) {
                    tempInstance2 = buildDatabase(context)
                    INSTANCE = tempInstance2
                    // The repositories are initialised only once, inside the lock and after
                    // INSTANCE is set, so a second caller never sees a built but uninitialised
                    // setup.
                    AccountRepository.initDatabase(tempInstance2)
                    AuditLogRepository.init(tempInstance2)
                    WorkstationRepository.init(tempInstance2)
                }
                return tempInstance2!!
            }
        }
    }
}
