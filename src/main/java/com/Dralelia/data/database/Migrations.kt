/*
 * Upgrades a version 3 database to version 4 in one step. It creates the meter_sessions table and
 * its lookup index, then extends offline_queue with idempotency, priority and error columns.
 */
package com.dralelia.data.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migrations {
    /**
     * The statements run in order. IF NOT EXISTS guards only the CREATE statements, so running the
     * ALTERs again on an upgraded table would fail with a duplicate column.
     */
    val MIGRATION_3_4 = object : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL(
                """
                CREATE TABLE IF NOT EXISTS `meter_sessions` (
                    `sessionId` TEXT NOT NULL,
                    `tripId` INTEGER NOT NULL,
                    `manualTripId` INTEGER,
                    `isManual` INTEGER NOT NULL,
                    `status` TEXT NOT NULL,
                    `startedAtEpochMs` INTEGER NOT NULL,
                    `updatedAtEpochMs` INTEGER NOT NULL,
                    `fareConfigJson` TEXT NOT NULL,
                    `meterStateJson` TEXT NOT NULL,
                    `rawDistanceMeters` REAL NOT NULL,
                    `elapsedSeconds` INTEGER NOT NULL,
                    `currentFare` REAL NOT NULL,
                    `lastLatitude` REAL,
                    `lastLongitude` REAL,
                    `lastLocationTimeMs` INTEGER,
                    `lastElapsedRealtimeNanos` INTEGER,
                    `lastAccuracyMeters` REAL,
                    `lastSpeedMetersPerSecond` REAL,
                    PRIMARY KEY(`sessionId`)
                )
                """.trimIndent()
            )
            // This composite index matches lookups by tripId and status, such as the
            // active-session queries in MeterSessionDao.
            database.execSQL(
                "CREATE INDEX IF NOT EXISTS `index_meter_sessions_tripId_status` " +
                    "ON `meter_sessions` (`tripId`, `status`)"
            )

            database.execSQL("ALTER TABLE `offline_queue` ADD COLUMN `idempotencyKey` TEXT")
            // Adding a NOT NULL column to a table that already has rows needs a DEFAULT, so every
            // existing queue item gets priority 10.
            database.execSQL(
                "ALTER TABLE `offline_queue` ADD COLUMN `priority` INTEGER NOT NULL DEFAULT 10"
            )
            database.execSQL("ALTER TABLE `offline_queue` ADD COLUMN `lastError` TEXT")
            // SQLite treats NULLs as distinct in a unique index, so existing rows, which are all
            // NULL after the ALTER, do not collide. Combined with the DAO's REPLACE insert, a new
            // item that reuses a key deletes the old row.
            database.execSQL(
                "CREATE UNIQUE INDEX IF NOT EXISTS `index_offline_queue_idempotencyKey` " +
                    "ON `offline_queue` (`idempotencyKey`)"
            )
        }
    }

    val allMigrations: Array<Migration> = arrayOf(MIGRATION_3_4)
}
