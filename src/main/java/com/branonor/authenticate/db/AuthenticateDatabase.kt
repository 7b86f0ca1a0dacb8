/*
 * Gives the process one shared Room database, built lazily with double-checked locking on the
 * companion object and stored in a volatile field; the first build also passes the new instance to
 * TransitionAccountRepository.initDao before returning it.
 */
package com.branonor.authenticate.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import account.migration.TransitionAccountRepository
import dao.AccountDao2
import androidx.room.migration.AutoMigrationSpec

abstract class AuthenticateDatabase : RoomDatabase() {
    abstract fun accountDao(): AccountDao2

    // Relies on the interface's default implementation
    class DefaultCallback : AutoMigrationSpec

    companion object {
        @Volatile
        private var INSTANCE: AuthenticateDatabase? = null

        fun getDatabase(context: Context): AuthenticateDatabase {
            return INSTANCE ?: synchronized(this) {
                // Re-checks under the lock so a thread that waited does not build a second
                // database; this return exits getDatabase itself.
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AuthenticateDatabase::class.java,
                    "secureauth.db"
                )
                    .build()

                INSTANCE = instance
                TransitionAccountRepository.initDao(instance)

                instance
            }
        }
    }
}
