package com.dralelia.domain

/**
 * Reglas puras de sync offline (HTTP/cola) para reintentos y confirmación de ubicación.
 * Sin dependencias Android/Room.
 */
object OfflineSyncPolicy {
    const val MAX_CRITICAL_ATTEMPTS = 5

    /**
     * 401, 408, 429 and any 5xx are retried. Every other code is final.
     */
    fun isRetryableHttpCode(code: Int): Boolean =
        code >= 500 || code == 401 || code == 408 || code == 429

    fun shouldRetryCritical(currentRetryCount: Int, retryable: Boolean): Boolean {
        // Counts the attempt in progress, so a retry count of 4 gives 5 attempts and stops.
        val attempts = currentRetryCount + 1
        return retryable && attempts < MAX_CRITICAL_ATTEMPTS
    }

    /**
     * La muestra queda confirmada si el servidor la guardó, o si no hay trip_id
     * y el rechazo no fue un error de procesamiento.
     */
    fun isLocationConfirmed(localTripId: Int?, persisted: Boolean, rejectReason: String?): Boolean {
        return persisted || (localTripId == null && rejectReason != "processing_error")
    }
}
