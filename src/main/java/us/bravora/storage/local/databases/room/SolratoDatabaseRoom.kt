/*
 * Declares a Room database that exposes six DAOs, for events, readings, locations, sensors, cells
 * and wifi, each through an abstract accessor that Room implements.
 */
package us.bravora.storage.local.databases.room

import androidx.room.RoomDatabase

import app.dao.CellDao
import app.dao.EventDao
import app.dao.LocationDao
import app.dao.ReadingDao
import app.dao.SensorDao
import app.dao.WifiDao

abstract class SolratoDatabaseRoom : RoomDatabase() {

    abstract fun eventDao(): EventDao
    abstract fun readingDao(): ReadingDao
    abstract fun locationDao(): LocationDao
    abstract fun sensorDao(): SensorDao
    abstract fun cellDao(): CellDao
    abstract fun wifiDao(): WifiDao
}
