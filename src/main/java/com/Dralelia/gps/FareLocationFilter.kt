/*
 * Decides whether the movement between two consecutive location samples is plausible enough to
 * count toward a fare. It returns an accepted or rejected decision with a reason. Checks run in a
 * fixed order: the time between samples, the gap length, the computed speed, and then agreement
 * with the device's own speed.
 */
package com.dralelia.gps

import com.dralelia.utils.Constants

object FareLocationFilter {
    /**
     * The username is ignored, so every caller gets the same physical limit.
     */
    fun maxSpeedKmhForUsername(username: String?): Double = Constants.GPS_FARE_PHYSICAL_MAX_SPEED_KMH

    fun evaluate(
        previous: FareLocationSample,
        current: FareLocationSample,
        rawDistanceMeters: Double,
        maxSpeedKmh: Double = Constants.GPS_FARE_PHYSICAL_MAX_SPEED_KMH
    ): FareSegmentDecision {
        val elapsedNanos = current.elapsedRealtimeNanos - previous.elapsedRealtimeNanos
        // The monotonic clock difference is used first; wall-clock milliseconds are the fallback
        // when it is zero or negative.
        val elapsedSeconds = if (elapsedNanos > 0L) {
            elapsedNanos / 1_000_000_000.0
        } else {
            (current.capturedAtMs - previous.capturedAtMs) / 1_000.0
        }

        // Gaps of one second or less, including zero or negative time, are rejected before any
        // division by the elapsed time.
        if (elapsedSeconds <= 1.0) {
            return reject(elapsedSeconds, rawDistanceMeters, "duplicate_or_out_of_order")
        }
        if (elapsedSeconds > Constants.GPS_FARE_MAX_SEGMENT_SECONDS) {
            return reject(elapsedSeconds, rawDistanceMeters, "coverage_gap")
        }

        // Meters per second times 3.6 gives km/h, for example 50 m over 5 s is 36 km/h.
        val calculatedSpeedKmh = (rawDistanceMeters / elapsedSeconds) * 3.6
        if (calculatedSpeedKmh > maxSpeedKmh) {
            return reject(elapsedSeconds, rawDistanceMeters, "impossible_speed")
        }

        current.nativeSpeedKmh?.let { nativeSpeedKmh ->
            val mismatchKmh = kotlin.math.abs(calculatedSpeedKmh - nativeSpeedKmh)
            // Native speed is compared only when the computed speed is 80 km/h or above.
            if (calculatedSpeedKmh >= 80.0 && mismatchKmh > Constants.GPS_FARE_MAX_NATIVE_SPEED_DIVERGENCE_KMH) {
                return reject(elapsedSeconds, rawDistanceMeters, "native_speed_mismatch")
            }
        }

        return FareSegmentDecision(
            accepted = true,
            elapsedSeconds = elapsedSeconds,
            distanceMeters = rawDistanceMeters,
            calculatedSpeedKmh = calculatedSpeedKmh
        )
    }

    private fun reject(
        elapsedSeconds: Double,
        rawDistanceMeters: Double,
        reason: String
    ): FareSegmentDecision {
        return FareSegmentDecision(
            accepted = false,
            elapsedSeconds = elapsedSeconds,
            distanceMeters = rawDistanceMeters,
            calculatedSpeedKmh = if (elapsedSeconds > 0.0) (rawDistanceMeters / elapsedSeconds) * 3.6 else 0.0,
            reason = reason
        )
    }
}
