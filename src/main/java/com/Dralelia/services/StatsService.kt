/*
 * Reports today's earnings and trip count. It asks DriverRepository first and falls back to
 * completed trips in the local TripDao when the server gives nothing. Each public method queries
 * the server separately.
 */
package com.dralelia.services

import com.dralelia.data.database.dao.TripDao
import com.dralelia.data.database.entities.TripEntity
import com.dralelia.data.repositories.DriverRepository
import com.dralelia.data.repositories.DriverResult
import com.dralelia.models.DriverStatsResponse
import com.dralelia.utils.Logger
import java.util.Calendar
import javax.inject.Inject

/**
 * Estadísticas del día: las del servidor y, si no responde, los viajes completados guardados hoy.
 */
class StatsService @Inject constructor(
    private val driverRepository: DriverRepository,
    private val tripDao: TripDao
) {
    /**
     * Null fares count as zero, so local fares of 12.5, null and 7.0 sum to 19.5.
     */
    suspend fun getDailyEarnings(): Double =
        serverStats()?.todayEarnings ?: todayTrips().sumOf { it.finalFare ?: 0.0 }

    suspend fun getTripCount(): Int = serverStats()?.todayTrips ?: todayTrips().size

    /**
     * A result that is not Success, or a thrown exception, becomes null, which sends the caller to
     * the local fallback.
     */
    private suspend fun serverStats(): DriverStatsResponse? = try {
        (driverRepository.getDriverStats() as? DriverResult.Success)?.data
    } catch (e: Exception) {
        Logger.e(e, "Error cargando estadísticas del conductor")
        null
    }

    private suspend fun todayTrips(): List<TripEntity> {
        // Midnight today in the device's default time zone, in epoch milliseconds.
        val startOfDay = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        return tripDao.getCompletedTripsSince(startOfDay)
    }
}
