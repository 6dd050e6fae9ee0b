/*
 * Declares the Room database over trips, locations, the offline queue and meter sessions, and
 * exposes one DAO per table; Room generates the concrete class from this declaration.
 */
package com.dralelia.data.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.dralelia.data.database.dao.LocationDao
import com.dralelia.data.database.dao.MeterSessionDao
import com.dralelia.data.database.dao.OfflineQueueDao
import com.dralelia.data.database.dao.TripDao
import com.dralelia.data.database.entities.LocationEntity
import com.dralelia.data.database.entities.MeterSessionEntity
import com.dralelia.data.database.entities.OfflineQueueEntity
import com.dralelia.data.database.entities.TripEntity

/**
 * Version 4 is the schema that MIGRATION_3_4 produces. With exportSchema off, no schema JSON is
 * written at build time.
 */
@Database(
    entities = [
        TripEntity::class,
        LocationEntity::class,
        OfflineQueueEntity::class,
        MeterSessionEntity::class
    ],
    version = 4,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun tripDao(): TripDao
    abstract fun locationDao(): LocationDao
    abstract fun offlineQueueDao(): OfflineQueueDao
    abstract fun meterSessionDao(): MeterSessionDao
}
