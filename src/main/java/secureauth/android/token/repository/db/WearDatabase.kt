/*
 * Declares the Room database that holds the Account table and hands out one shared instance, built
 * on first request and reused afterwards.
 */
package secureauth.android.token.repository.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import secureauth.android.token.repository.dao.AccountDao
import secureauth.android.token.repository.model.Account

/**
 * If the version is raised without a migration, the destructive fallback below drops and recreates
 * the table, and stored accounts are lost.
 */
@Database(entities = [Account::class], version = 1, exportSchema = false)
abstract class WearDatabase : RoomDatabase() {

    /**
     * Gets account database object.
     */
    abstract fun accountDao(): AccountDao

    companion object {

        @Volatile
        private var INSTANCE: WearDatabase? = null
        private const val DB_NAME = "wear_database"

        /**
         * Static method that returns singleton instance of WearDatabase.
         */
        fun getDatabase(context: Context): WearDatabase =
            INSTANCE ?: synchronized(this) {
                Room.databaseBuilder(context, WearDatabase::class.java, DB_NAME)
                    .fallbackToDestructiveMigration()
                    .build().also {
                        INSTANCE = it
                    }
            }

    }

}
