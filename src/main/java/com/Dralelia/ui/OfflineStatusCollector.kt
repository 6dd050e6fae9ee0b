/*
 * Reacts to connectivity emissions: false is ignored, and true refreshes the pending sync count,
 * then forces a sync if the offline queue still holds items.
 */
package com.dralelia.ui

import com.dralelia.utils.Logger

import kotlinx.coroutines.flow.FlowCollector

class OfflineStatusCollector(private val model: MainViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(isOnline: Boolean) {
        // Cuando transiciona a online, intentar forzar sync inmediato
        if (!isOnline) return
        
        model.updatePendingSyncCount()
        val pendingSync = model.offlineQueueRepository.getPendingCount()
        // Zero pending items skips forceSync.
        if (pendingSync > 0) {
            Logger.i("🔄 Conexión restaurada con $pendingSync items pendientes → sync automático")
            model.forceSync()
        }
    }
}
