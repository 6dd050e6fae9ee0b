package com.dralelia.ui

import com.dralelia.models.Trip
import com.dralelia.utils.Logger

import java.time.Instant

class RecentTripComparator : Comparator<Trip> {
    /**
     * Arguments are swapped so the list sorts newest first.
     */
    override fun compare(a: Trip, b: Trip) = compareValues(sortKey(b), sortKey(a))
    
    private fun sortKey(trip: Trip): Long {
        // Parsear el campo de texto requestedAt
        val parsedFromText = trip.requestedAt?.let { requestedAtStr ->
            try {
                // Text with a trailing Z, a plus sign, or a sign six characters from the end is
                // treated as already zoned; otherwise Z is appended, so "2024-01-01T10:00:00"
                // parses as UTC.
                val instant = if (requestedAtStr.endsWith("Z") || requestedAtStr.contains("+") || (requestedAtStr.length >= 6 && (requestedAtStr.substring(requestedAtStr.length - 6).startsWith("+") || requestedAtStr.substring(requestedAtStr.length - 6).startsWith("-")))) {
                    Instant.parse(requestedAtStr)
                } else {
                    // Si no tiene zona, asumir UTC
                    Instant.parse(requestedAtStr + "Z")
                }
                instant.toEpochMilli()
            } catch (e: Exception) {
                Logger.w("⚠️ Error parseando requestedAt para viaje #${trip.id}: '$requestedAtStr' - ${e.message}")
                // Unparseable text yields null, dropping to Long.MIN_VALUE so those trips sort
                // last.
                null
            }
        }
        
        // Preferir completedAt (ms) si ya viene parseado; luego createdAt; luego requestedAt parseado; fallback al mínimo
        return trip.completedAt?.time ?: trip.createdAt?.time ?: parsedFromText ?: Long.MIN_VALUE
    }
}
