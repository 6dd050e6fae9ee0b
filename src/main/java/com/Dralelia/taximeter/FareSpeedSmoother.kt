package com.dralelia.taximeter

import java.util.ArrayDeque

/**
 * Fare-only speed filtering: the median of the most recent speeds. It uses the
 * native speed first and falls back to the given speed, then to zero.
 */
class FareSpeedSmoother(private val windowSize: Int = 5) {
    private val samples = ArrayDeque<Double>()

    fun reset(seedSpeedKmh: Double? = null) {
        samples.clear()
        seedSpeedKmh?.takeIf { it.isFinite() && it >= 0.0 }?.let(samples::addLast)
    }

    fun add(nativeSpeedKmh: Double?, fallbackSpeedKmh: Double): Double {
        // An invalid native speed falls back to the given speed, then to zero, so every call adds
        // exactly one sample.
        val speed = nativeSpeedKmh
            ?.takeIf { it.isFinite() && it >= 0.0 }
            ?: fallbackSpeedKmh.takeIf { it.isFinite() && it >= 0.0 }
            ?: 0.0
        samples.addLast(speed)
        // The window is never smaller than one sample, so a size of zero or less keeps only the
        // newest speed.
        while (samples.size > windowSize.coerceAtLeast(1)) samples.removeFirst()

        // With an even count the two middle values are averaged, e.g. 10, 20, 30, 40 gives 25.
        val ordered = samples.toList().sorted()
        val middle = ordered.size / 2
        return if (ordered.size % 2 == 1) ordered[middle]
        else (ordered[middle - 1] + ordered[middle]) / 2.0
    }
}
