/*
 * Stores each emitted pending count in the view model, then refreshes its pending-closure state.
 */
package com.dralelia.ui

import kotlinx.coroutines.flow.FlowCollector

class PendingSyncCountCollector(private val model: MainViewModel) : FlowCollector<Int> {
    override suspend fun emit(count: Int) {
        model._pendingSyncCount.value = count
        model.refreshPendingClosureState()
    }
}
