/*
 * Wraps location items in a list under the JSON key "locations".
 */
package com.dralelia.models

data class LocationBatchPayload(
  val locations: List<LocationBatchItem>
)
