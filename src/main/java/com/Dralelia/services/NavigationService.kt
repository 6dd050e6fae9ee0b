/*
 * Opens turn-by-turn navigation to a coordinate. It prefers the Google Maps app, falls back to a
 * web directions URL, and only logs failures.
 */
package com.dralelia.services

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dralelia.utils.Logger
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Abre la navegación externa (Google Maps, o indicaciones web) hacia un destino.
 */
class NavigationService @Inject constructor(
    @ApplicationContext private val context: Context
) {
    fun navigateTo(lat: Double, lng: Double) {
        try {
            // Kotlin formats a Double with a dot whatever the locale, so 40.4 and -3.7 give
            // google.navigation:q=40.4,-3.7.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=$lat,$lng"))
                .setPackage("com.google.android.apps.maps")
            val target = if (intent.resolveActivity(context.packageManager) != null) {
                intent
            } else {
                Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&destination=$lat,$lng"))
            }
            // FLAG_ACTIVITY_NEW_TASK is required because the injected context is the application
            // context.
            context.startActivity(target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            Logger.e(e, "No se pudo abrir la navegación")
        }
    }
}
