/*
 * Turns loosely typed device timestamps into ISO-8601 UTC strings through Instant.toString. In
 * normalize, strings that already look formatted pass through trimmed, numeric strings and Numbers
 * go to fromEpochNumber, and other objects are retried as their string form. fromLocationMap tries
 * three keys in order, and fromGpsTimeMillis formats a raw millisecond count.
 */
package com.dralelia.utils

import java.time.Instant

/**
 * Normaliza marcas de tiempo de ubicación del dispositivo.
 * Todas las fechas salen en UTC (ISO-8601).
 */
object LocationTimestampHelper {

    fun normalize(raw: Any?): String? {
        if (raw == null) return null
        when (raw) {
            is String -> {
                val trimmed = raw.trim()
                if (trimmed.isEmpty()) return null
                // Any of these characters marks the string as already formatted, so it is returned
                // without parsing; a negative number such as "-5" also leaves here unchanged.
                if (trimmed.any { it == 'T' || it == '-' || it == ':' || it == 'Z' || it == '+' }) {
                    return trimmed
                }
                val numeric = trimmed.toDoubleOrNull() ?: return trimmed
                return fromEpochNumber(numeric)
            }
            is Number -> return fromEpochNumber(raw.toDouble())
            else -> {
                val trimmed = raw.toString().trim()
                if (trimmed.isEmpty() || trimmed == "null") return null
                return normalize(trimmed)
            }
        }
    }

    fun fromLocationMap(data: Map<*, *>): String? =
        normalize(data["timestamp"])
            ?: normalize(data["ts"])
            ?: normalize(data["captured_at"])

    fun fromGpsTimeMillis(timeMillis: Long, fallbackNow: Boolean = true): String {
        // Zero or negative times fall back to now; with fallbackNow false they are kept, so 0
        // gives 1970-01-01T00:00:00Z.
        val effectiveMillis = if (timeMillis > 0L) timeMillis else {
            if (fallbackNow) System.currentTimeMillis() else timeMillis
        }
        return Instant.ofEpochMilli(effectiveMillis).toString()
    }

    private fun fromEpochNumber(value: Double): String? {
        if (value.isNaN() || value.isInfinite() || value <= 0) return null
        // Magnitude picks the unit: 1_700_000_000 is read as seconds and becomes 1_700_000_000_000
        // ms, a value already at that size is taken as millis, and anything below 1e9 gives null.
        val millis = when {
            value >= 1_000_000_000_000 -> value
            value >= 1_000_000_000 -> value * 1000.0
            else -> return null
        }
        return Instant.ofEpochMilli(millis.toLong()).toString()
    }
}
