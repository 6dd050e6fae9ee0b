/*
 * Suspending wrapper that only runs the given completion callback.
 */
package com.dralelia.ui

class LogoutCompletion(private val onComplete: () -> Unit) {
    suspend fun invoke() {
        onComplete()
    }
}
