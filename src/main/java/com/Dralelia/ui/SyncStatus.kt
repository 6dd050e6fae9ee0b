/*
 * Sends the local driver status to the status endpoint. HTTP errors and exceptions are logged, not
 * rethrown, so callers get no failure signal.
 */
package com.dralelia.ui

import com.dralelia.api.UpdateStatusRequest
import com.dralelia.utils.Logger

internal suspend fun MainViewModel.syncStatus(status: DriverStatus) {
    try {
        val apiStatus = when (status) {
            DriverStatus.LIBRE -> "LIBRE"
            DriverStatus.OCUPADO -> "OCUPADO"
            DriverStatus.OFFLINE -> "OFFLINE"
            // A close that is still waiting to sync is reported to the server as OCUPADO.
            DriverStatus.CIERRE_PENDIENTE -> "OCUPADO"
        }
        val response = apiService.updateDriverStatus(UpdateStatusRequest(apiStatus))
        if (!response.isSuccessful) {
            Logger.e("Error actualizando estado: ${response.code()}")
        }
    } catch (e: Exception) {
        Logger.e(e, "Error de red al actualizar estado")
    }
}
