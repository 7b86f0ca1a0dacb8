/*
 * Stores FIDO registration records (appID, callerID, keyID, keyHandle) in one SQLite table per
 * subclass, all inside a shared database file. The table is created in onOpen rather than
 * onCreate, using CREATE TABLE IF NOT EXISTS, so each subclass's table appears the first time its
 * helper opens the file. Every query or write method fetches the database, does its work and
 * closes it again, so the methods may be called in any order. Insertion first wipes the table, so
 * the table holds exactly one registration after an insert.
 */
package com.bravora.accepttobaseauthenticator.utils

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import androidx.annotation.Keep

import com.bravora.accepttofidocore.exceptions.UAFException

import auth2.RegistrationRecord

import app.logging.Logger

@Keep
abstract class BaseDatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Names the table that every statement uses; it is pasted into SQL unquoted, so it must be a
     * valid SQLite identifier.
     */
    abstract fun getTableName(): String

    companion object {
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops the
         * table and its stored registrations.
         */
        private const val DATABASE_VERSION: Int = 4
        private const val DATABASE_NAME: String = "accepttoFIDOUserState"

        private const val KEY_USER_ID = "_id"
        private const val KEY_APPID = "appID"
        private const val KEY_CALLERID = "callerID"
        private const val KEY_KEYHANDLE = "keyHandle"
        private const val KEY_KEYID = "keyID"
    }

    internal fun closeDB() {
        val db = this.readableDatabase
        if ((db != null) and db.isOpen)
            db.close()
    }

    /**
     * Only logs; the table is built in onOpen, so it also exists after onUpgrade and for each
     * subclass's table name.
     */
    override fun onCreate(db: SQLiteDatabase) {
        Logger.log("On create fired")
    }

    override fun onOpen(db: SQLiteDatabase?) {
        super.onOpen(db)
        db?.execSQL("""
            CREATE TABLE IF NOT EXISTS ${getTableName()}(
                _id INTEGER PRIMARY KEY,
                $KEY_APPID TEXT,
                $KEY_CALLERID TEXT,
                $KEY_KEYID TEXT,
                $KEY_KEYHANDLE TEXT)
            """)
    }

    /**
     * Example: an install at version 3 opened with version 4 loses its table here, and onOpen then
     * recreates it empty.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS ${getTableName()}")

        onCreate(db)
    }

    @Throws(UAFException::class)
    internal fun getAllRegistrations() : List<RegistrationRecord> {
        val registrations = mutableListOf<RegistrationRecord>()
        val dbHelper = readableDatabase
        // A null cursor closes the database and becomes a UAFException, so callers see a single
        // failure type.
        val cursor = dbHelper.rawQuery("""
            SELECT * FROM ${getTableName()}
        """, null) ?: run {
            dbHelper.close()
            throw UAFException("Database could not be accessed")
        }

        // Each row maps to one record; an empty table yields an empty list.
        while (cursor.moveToNext()) {
            val appID = cursor.getString(cursor.getColumnIndex(KEY_APPID))
            val keyHandle = cursor.getString(cursor.getColumnIndex(KEY_KEYHANDLE))
            val keyID = cursor.getString(cursor.getColumnIndex(KEY_KEYID))
            val callerID = cursor.getString(cursor.getColumnIndex(KEY_CALLERID))

            registrations.add(RegistrationRecord(appID, callerID, keyID, keyHandle))
        }

        cursor.close()
        dbHelper.close()

        return registrations
    }

    @Throws(UAFException::class)
    internal fun getRegistrationsByCallerID(callerID: String) : List<RegistrationRecord> {
        val dbHelper = readableDatabase
        val cursor = dbHelper.rawQuery("""
            SELECT * FROM ${getTableName()} WHERE
            $KEY_CALLERID = ?
        """, arrayOf(callerID)) ?: run {
            dbHelper.close()
            throw UAFException("Database could not be accessed")
        }

        val registrations = mutableListOf<RegistrationRecord>()

        while (cursor.moveToNext()) {
            val appID = cursor.getString(cursor.getColumnIndex(KEY_APPID))
            val keyHandle = cursor.getString(cursor.getColumnIndex(KEY_KEYHANDLE))
            val keyID = cursor.getString(cursor.getColumnIndex(KEY_KEYID))

            // callerID comes from the argument, which equals the stored column for every row that
            // the WHERE clause matches.
            registrations.add(RegistrationRecord(appID, callerID, keyID, keyHandle))
        }

        cursor.close()
        dbHelper.close()

        return registrations
    }

    @Throws(UAFException::class)
    internal fun getReigstrationByAppID(appID: String) : RegistrationRecord {
        val dbHelper = readableDatabase
        val cursor = dbHelper.rawQuery("""
            SELECT * FROM ${getTableName()} WHERE
            $KEY_APPID = ?
        """, arrayOf(appID)) ?: run {
            dbHelper.close()
            throw UAFException("Database could not be accessed")
        }

        // No matching row is an error rather than null; with several matching rows, only the first
        // in cursor order is returned.
        if (!cursor.moveToFirst()) {
            cursor.close()
            dbHelper.close()
            throw UAFException("No user with specified appID found")
        }

        val callerID =cursor.getString(cursor.getColumnIndex(KEY_CALLERID))
        val keyHandle = cursor.getString(cursor.getColumnIndex(KEY_KEYHANDLE))
        val keyID = cursor.getString(cursor.getColumnIndex(KEY_KEYID))

        cursor.close()
        dbHelper.close()

        return RegistrationRecord(
            appID,
            callerID,
            keyID,
            keyHandle
        )
    }

    /**
     * Unlike the getters, a null cursor here yields false instead of throwing; a match needs both
     * appID and callerID to be equal.
     */
    internal fun doesUserExist(appID: String, callerID: String) : Boolean {
        val dbHelper = readableDatabase
        val cursor = dbHelper.rawQuery("""
            SELECT * FROM ${getTableName()} WHERE
            $KEY_APPID = ? AND
            $KEY_CALLERID = ?
        """, arrayOf(appID, callerID)) ?: run {
            dbHelper.close()
            return false
        }

        val exists = cursor.moveToFirst()

        cursor.close()
        dbHelper.close()

        if (exists)
            return true
        return false
    }

    /**
     * Clearing first keeps the table to one row: with three records stored, the call leaves only
     * the new one.
     */
    internal fun insertNewRegistration(registration: RegistrationRecord) {
        deleteAllRegistrations()

        val dbHelper = writableDatabase
        val contentValues = ContentValues()
        contentValues.put(KEY_APPID, registration.getAppID())
        contentValues.put(KEY_CALLERID, registration.getCallerID())
        contentValues.put(KEY_KEYHANDLE, registration.getKeyHandle())
        contentValues.put(KEY_KEYID, registration.getKeyID())

        dbHelper.insert(getTableName(), null, contentValues)
        dbHelper.close()
    }

    /**
     * userId is matched against the integer _id primary key, passed as text; an unknown id deletes
     * nothing.
     */
    internal fun deleteRegistration(userId: Long) {
        val writeHelper = writableDatabase
        writeHelper.delete(getTableName(), KEY_USER_ID + " = ?", arrayOf(userId.toString()))
        writeHelper.close()
    }

    internal fun deleteAllRegistrations() {
        val writeHelper = writableDatabase
        writeHelper.execSQL("DELETE FROM ${getTableName()}")
        writeHelper.close()
    }
}
