package com.dralelia.taximeter

import java.util.concurrent.atomic.AtomicReference

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Guarda el último estado del taxímetro en vivo; null cuando no hay ninguno.
 */
@Singleton
class LiveTaximeterStateStore @Inject constructor() {
    /**
     * The atomic reference lets readers and writers on different threads see a whole state without
     * locking.
     */
    private val current = AtomicReference<LiveTaximeterState?>(null)

    /**
     * The latest call wins, and nothing rejects a state that is older than the one already stored.
     */
    fun update(state: LiveTaximeterState) {
        current.set(state)
    }

    /**
     * This returns null before the first update and after clear().
     */
    fun snapshot(): LiveTaximeterState? = current.get()

    fun clear() {
        current.set(null)
    }
}
