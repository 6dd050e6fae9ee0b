/*
 * Holds a batch reply: synced, rejected and total counts plus per-item results.
 */
package com.dralelia.models

data class LocationBatchResponse(
  val success: Boolean = true,
  val message: String? = null,
  val synced: Int = 0,
  val rejected: Int = 0,
  val total: Int = 0,
  val results: List<LocationBatchResult> = emptyList()
)
