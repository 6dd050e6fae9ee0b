/*
 * One location fix with wall-clock and monotonic timestamps and an optional device speed.
 */
package com.dralelia.gps

data class FareLocationSample(
    val capturedAtMs: Long,
    val elapsedRealtimeNanos: Long,
    val nativeSpeedKmh: Double?
)
