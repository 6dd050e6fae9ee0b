/*
 * Delegates trip geocoding enrichment, reusing the activity's routing HTTP client.
 */
package com.dralelia.ui

import com.dralelia.models.Trip

internal suspend fun NavigationActivity.enrichTrip(trip: Trip) =
        com.dralelia.utils.NominatimGeocoder.enrichTripWithGeocoding(routingHttpClient, trip)
