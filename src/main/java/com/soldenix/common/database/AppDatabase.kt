/*
 * Defines the Room database that holds Totp rows and internal log rows, and hands out one shared
 * instance of it. getInstance builds the database on first use, applies the migrations from schema
 * 5 up to 12, and then initialises TotpStore and InternalLogStore, which read the instance back
 * through getInstance. clearInstance drops the cached reference, so the next getInstance call
 * builds a new database and initialises both stores again.
 */
package com.soldenix.common.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.soldenix.common.model.Totp
import app.totp.convert.InternalLogEntity
import app.storage.LogStore
import app.storage.TotpRepository

@Database(
        entities = [
            Totp::class,
            InternalLogEntity::class
        ],
        version = 12,
        exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun TotpDao(): TotpRepository
    abstract fun getLogDao(): LogStore

    companion object {

        /**
         * Null until the first getInstance call, and again after clearInstance.
         */
        private var instance: AppDatabase? = null

        private val migration5To6 = Migration5To6()
        private val migration6To7 = Migration6To7()
        private val migration7To8 = Migration7To8()
        private val migration8To9 = Migration8To9()
        private val migration9To10 = Migration9To10()
        private val migration10To11 = Migration10To11()
        private val migration11To12 = Migration11To12()

        fun clearInstance() {
            instance = null
        }

        fun getInstance(context: Context): AppDatabase? {

            if (null == instance) {
                synchronized(AppDatabase::class) {

                    // Migrations run in sequence from the stored version, so a version 8 file runs
                    // 8→9, 9→10, 10→11 and 11→12. A version with no path here, such as 4, drops
                    // and recreates all tables and loses their data.
                    instance = Room.databaseBuilder(context, AppDatabase::class.java, "itsme.db")
                        .addMigrations(migration5To6, migration6To7, migration7To8, migration8To9, migration9To10, migration10To11, migration11To12)
                        .fallbackToDestructiveMigration()
                        .build()

                    // Both init calls re-enter getInstance while this lock is held. The lock is
                    // reentrant for the same thread and instance is already set, so they get this
                    // new database instead of building another one.
                    TotpStore.init(context)
                    InternalLogStore.init(context)
                }
            }

            return instance
        }

    }

    private class Migration5To6 : Migration(5, 6) {

        override fun migrate(database: SupportSQLiteDatabase) {
            // SQLite cannot redefine a table in place, so the table is rebuilt in four steps: copy
            // the rows into a new table, drop the old one, then rename the copy.
            database.execSQL("CREATE TABLE totp_backup (id INTEGER PRIMARY KEY NOT NULL, title TEXT NOT NULL, account TEXT NOT NULL, hash TEXT NOT NULL, sequence INTEGER NOT NULL)");
            database.execSQL("INSERT INTO totp_backup(id, title, account, hash, sequence) SELECT id, title, account, hash, sequence FROM Totp");
            database.execSQL("DROP TABLE Totp");
            database.execSQL("ALTER TABLE totp_backup RENAME TO Totp");
        }

    }

    private class Migration6To7: Migration(6, 7) {

        override fun migrate(database: SupportSQLiteDatabase) {
            // Changes id to TEXT. Because the column has TEXT affinity, copied integer ids are
            // stored as text, so id 42 becomes '42'.
            database.execSQL("CREATE TABLE totp_backup (id TEXT PRIMARY KEY NOT NULL, title TEXT NOT NULL, account TEXT NOT NULL, hash TEXT NOT NULL, sequence INTEGER NOT NULL)");
            database.execSQL("INSERT INTO totp_backup(id, title, account, hash, sequence) SELECT id, title, account, hash, sequence FROM Totp");
            database.execSQL("DROP TABLE Totp");
            database.execSQL("ALTER TABLE totp_backup RENAME TO Totp");
        }
    }

    private class Migration7To8: Migration(7, 8) {

        override fun migrate(database: SupportSQLiteDatabase) {
            // Existing rows get totpType 1.
            database.execSQL("ALTER TABLE Totp ADD COLUMN totpType INTEGER DEFAULT 1 NOT NULL")
        }
    }

    private class Migration8To9: Migration(8, 9) {

        override fun migrate(database: SupportSQLiteDatabase) {
            // The column is nullable. Existing rows get the empty string, and later inserts may
            // store null.
            database.execSQL("ALTER TABLE Totp ADD COLUMN workstationOS TEXT DEFAULT ''")
        }
    }

    private class Migration9To10: Migration(9, 10) {

        override fun migrate(database: SupportSQLiteDatabase) {
            // There is no default, so every existing row gets null.
            database.execSQL("ALTER TABLE Totp ADD COLUMN pairingUid TEXT")
        }
    }

    private class Migration10To11: Migration(10, 11) {

        override fun migrate(database: SupportSQLiteDatabase) {
            // An INTEGER PRIMARY KEY column aliases the rowid, so SQLite assigns the id when a row
            // is inserted with a null id.
            database.execSQL("CREATE TABLE InternalLogEntity (id INTEGER, timestamp INTEGER NOT NULL, message TEXT NOT NULL, PRIMARY KEY (id), UNIQUE(id))")
        }
    }

    private class Migration11To12: Migration(11, 12) {

        override fun migrate(database: SupportSQLiteDatabase) {
            // Existing rows get length 6 and interval 30.
            database.execSQL("ALTER TABLE Totp ADD COLUMN length INTEGER DEFAULT 6 NOT NULL")
            database.execSQL("ALTER TABLE Totp ADD COLUMN interval INTEGER DEFAULT 30 NOT NULL")
        }
    }
}
