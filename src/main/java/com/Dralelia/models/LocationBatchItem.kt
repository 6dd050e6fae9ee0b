/*
 * Holds one location fix sent in a batch; Gson uses the annotated snake_case names as JSON keys.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

/**
 * Only latitude and longitude must be given; isMock defaults to false, and every other field
 * defaults to null.
 */
data class LocationBatchItem(
  val latitude: Double,
  val longitude: Double,
  val timestamp: String? = null,
  val accuracy: Double? = null,
  @SerializedName("speed_kmh")
  val speedKmh: Double? = null,
  val heading: Double? = null,
  val provider: String? = null,
  @SerializedName("sequence_id")
  val sequenceId: String? = null,
  @SerializedName("elapsed_realtime_nanos")
  val elapsedRealtimeNanos: Long? = null,
  @SerializedName("is_mock")
  val isMock: Boolean = false,
  @SerializedName("trip_id")
  val tripId: Int? = null
)
