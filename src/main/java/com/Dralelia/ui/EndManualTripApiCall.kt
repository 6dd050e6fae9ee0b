/*
 * Runs one endManualTrip call on the view model's apiService and returns the raw Retrofit response
 * unchanged.
 */
package com.dralelia.ui

import com.dralelia.api.EndManualTripRequest
import com.dralelia.models.EndManualTripResponse

class EndManualTripApiCall(private val model: MainViewModel, private val request: EndManualTripRequest) {
    suspend fun invoke(): retrofit2.Response<EndManualTripResponse> {
        return model.apiService.endManualTrip(request)
    }
}
