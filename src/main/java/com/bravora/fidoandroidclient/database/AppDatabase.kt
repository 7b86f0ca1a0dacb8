/*
 * Holds one Room database per process in a volatile field, built lazily by double-checked locking,
 * and initialises the credential repository inside the same lock so both are set up together on
 * first use.
 */
package com.bravora.fidoandroidclient.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import credential.CredentialDao
import credential.CredentialRepository

abstract class AppDatabase : RoomDatabase() {

    abstract fun getDao(): CredentialDao?

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        // Builds the database once and initialises the credential repository with it.
        fun getDatabase(context: Context): AppDatabase? {
            if (instance == null) {
                synchronized(AppDatabase::class) {
                    // Checked again under the lock so two threads that both passed the first check
                    // do not each build a database.
                    if (instance == null) {
                        instance = Room.databaseBuilder(
                            context,
                            AppDatabase::class.java,
                            "fido2.db"
                        ).build()
                        CredentialRepository.init(context)
                    }
                }
            }
            return instance
        }
    }
}
