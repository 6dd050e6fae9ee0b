/*
 * Holds the outcome for one batch item, with its sequence id, index, accept and persist flags, and
 * any reject reason.
 */
package com.dralelia.models

import com.google.gson.annotations.SerializedName

data class LocationBatchResult(
  @SerializedName("sequence_id")
  val sequenceId: String? = null,
  val index: Int? = null,
  val accepted: Boolean = false,
  val persisted: Boolean = false,
  @SerializedName("reject_reason")
  val rejectReason: String? = null,
  @SerializedName("trip_id")
  val tripId: Int? = null
)
