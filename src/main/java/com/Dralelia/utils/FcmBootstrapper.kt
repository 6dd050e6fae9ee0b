/*
 * Fetches the current Firebase Cloud Messaging token asynchronously and, once it arrives, passes
 * it on in a background IO coroutine: with an authenticated session it goes to
 * registerTokenIfNeeded, otherwise to saveTokenLocally. A failed fetch is logged and dropped, and
 * so is a null result.
 */
package com.dralelia.utils

import com.google.firebase.messaging.FirebaseMessaging
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Captura e registra el token FCM. */
@Singleton
class FcmBootstrapper @Inject constructor(
    private val authManager: AuthManager,
    private val pushTokenRegistrar: PushTokenRegistrar,
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later syncToken calls
     * can still launch; nothing here ever cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun syncToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Logger.w("FCM token no disponible: ${task.exception?.message}")
                return@addOnCompleteListener
            }
            val token = task.result ?: return@addOnCompleteListener
            scope.launch {
                if (authManager.isAuthenticated()) {
                    pushTokenRegistrar.registerTokenIfNeeded(token)
                } else {
                    // Sin sesión: mantener el token localmente.
                    pushTokenRegistrar.saveTokenLocally(token)
                }
            }
        }
    }
}
