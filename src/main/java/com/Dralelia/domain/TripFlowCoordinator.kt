/*
 * Turns a Trip into the driver screen's state: the visible actions, the no-show countdown and the
 * banner text, with the current time passed in. Statuses are matched case-insensitively against
 * two fixed sets, pickup and in-course, and any other status yields no actions.
 * applyArrivedResponse merges the server's arrival reply into a trip copy that can be fed back
 * into computeUiState.
 */
package com.dralelia.domain

import com.dralelia.models.Trip
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Reglas de transición del viaje para la pantalla del taxista.
 * Sin dependencias Android.
 */
class TripFlowCoordinator {

    fun computeUiState(trip: Trip?, nowEpochMs: Long = System.currentTimeMillis()): TripFlowUiState {
        if (trip == null) {
            return TripFlowUiState()
        }

        val actions = mutableSetOf<TripAction>()
        // Locale.ROOT keeps uppercasing independent of the device language, so matching against
        // the uppercase status sets stays stable.
        val status = trip.status.uppercase(Locale.ROOT)
        val hasPassenger = trip.passengerId != null
        val hasArrived = !trip.driverArrivedAt.isNullOrBlank()

        val canPickup = status in PICKUP_STATUSES
        val canBeginOrComplete = status in IN_COURSE_STATUSES || canPickup

        // In pickup statuses HE_LLEGADO shows until driverArrivedAt is non-blank, and
        // PASAJERO_A_BORDO shows after that.
        if (canPickup && !hasArrived) {
            actions.add(TripAction.HE_LLEGADO)
        }
        if (canPickup && hasArrived) {
            actions.add(TripAction.PASAJERO_A_BORDO)
        }
        if (canBeginOrComplete) {
            actions.add(TripAction.CANCELAR)
            actions.add(TripAction.NAVEGAR)
            if (hasPassenger && !trip.passengerPhone.isNullOrBlank()) {
                actions.add(TripAction.LLAMAR)
            }
        }
        if (status in IN_COURSE_STATUSES) {
            actions.add(TripAction.COMPLETAR)
        }

        // Example: with a 300 s wait and arrival 240 s ago, the countdown is 60 and the banner
        // reads "Esperando al pasajero (1:00)"; from 300 s on, no-show cancelling is enabled even
        // if the backend flag is false.
        val waitSeconds = trip.noShowWaitSeconds ?: DEFAULT_NO_SHOW_WAIT_SECONDS
        val countdown = computeNoShowCountdown(trip.driverArrivedAt, waitSeconds, nowEpochMs)
        val backendEligible = trip.noShowCancelEligible == true
        val countdownDone = countdown != null && countdown <= 0
        val canCancelNoShow = backendEligible || countdownDone

        if (canCancelNoShow && canPickup && hasArrived) {
            actions.add(TripAction.CANCELAR_NO_SHOW)
        }

        val banner = when {
            canCancelNoShow && canPickup ->
                "Podés cancelar sin penalización: el pasajero no se presentó."
            canPickup && countdown != null && countdown > 0 ->
                "Esperando al pasajero (${formatCountdown(countdown)})"
            else -> null
        }

        return TripFlowUiState(
            visibleActions = actions,
            noShowCountdownSeconds = countdown?.coerceAtLeast(0),
            canCancelNoShow = canCancelNoShow,
            noShowBannerMessage = banner,
        )
    }

    fun applyArrivedResponse(
        trip: Trip,
        arrivedAt: String?,
        status: String?,
        waitSeconds: Int?,
        eligible: Boolean?,
    ): Trip {
        // Null response fields keep the trip's current values, except eligibility, which becomes
        // false instead of keeping the previous flag.
        return trip.copy(
            status = status ?: trip.status,
            driverArrivedAt = arrivedAt ?: trip.driverArrivedAt,
            noShowCancelEligible = eligible ?: false,
            noShowWaitSeconds = waitSeconds ?: trip.noShowWaitSeconds ?: DEFAULT_NO_SHOW_WAIT_SECONDS,
        )
    }

    /** Segundos restantes para habilitar no-show (considerando reloj local desde llegada). */
    fun computeNoShowCountdown(
        arrivedAtIso: String?,
        waitSeconds: Int,
        nowEpochMs: Long,
    ): Int? {
        if (arrivedAtIso.isNullOrBlank()) return null
        val arrivedMillis = parseIsoToEpochMs(arrivedAtIso) ?: return null
        // Integer division truncates to whole seconds: 90_900 ms elapsed counts as 90, so a 300 s
        // wait leaves 210.
        val elapsed = ((nowEpochMs - arrivedMillis) / 1000).toInt()
        return waitSeconds - elapsed
    }

    private fun parseIsoToEpochMs(iso: String): Long? {
        return try {
            Instant.parse(iso).toEpochMilli()
        } catch (_: Exception) {
            try {
                // The fallback keeps the first 19 characters, drops fractions and any offset, and
                // reads the result in the device's time zone; shorter strings fail to parse and
                // give null.
                val normalized = iso.substring(0, minOf(19, iso.length))
                LocalDateTime.parse(normalized, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))
                    .atZone(ZoneId.systemDefault())
                    .toInstant()
                    .toEpochMilli()
            } catch (_: Exception) {
                null
            }
        }
    }

    private fun formatCountdown(seconds: Int): String {
        val minutes = seconds / 60
        val secs = seconds % 60
        // Example: 125 seconds formats as 2:05.
        return String.format(Locale.getDefault(), "%d:%02d", minutes, secs)
    }

    companion object {
        const val DEFAULT_NO_SHOW_WAIT_SECONDS = 300

        private val PICKUP_STATUSES = setOf("ASIGNADO", "ACEPTADO", "EN_CAMINO_PASAJERO")
        private val IN_COURSE_STATUSES = setOf("EN_CURSO", "EN_VIAJE")
    }
}
