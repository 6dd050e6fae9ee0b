package com.dralelia.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * Utilidad para gestionar permisos de la aplicación
 */
object PermissionManager {

    /**
     * Verifica si alguno de los permisos de ubicación en primer plano está concedido
     */
    fun hasLocationPermissions(context: Context): Boolean {
        val hasFineLocation = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        val hasCoarseLocation = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        // Either grant is enough, so a user who allowed only approximate location still passes;
        // callers that need precise fixes cannot rely on this alone.
        return hasFineLocation || hasCoarseLocation
    }

    /**
     * Verifica si el permiso de ubicación en segundo plano está concedido
     */
    fun hasBackgroundLocationPermission(context: Context): Boolean {
        // En Android 10 (API 29) y superior se requiere el permiso de ubicación en segundo plano
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29+ background access is a separate grant from fine or coarse, so a true
            // foreground check does not imply this one.
            return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }

        // Para versiones anteriores se considera concedido
        return true
    }

    /**
     * Verifica si todos los permisos necesarios están concedidos
     */
    fun hasAllLocationPermissions(context: Context): Boolean {
        // Both checks always run, even when the first is false, so the log line below reports each
        // state.
        val hasForegroundLocation = hasLocationPermissions(context)
        val hasBackgroundLocation = hasBackgroundLocationPermission(context)

        Logger.d("Permisos - Básico: $hasForegroundLocation, Segundo plano: $hasBackgroundLocation")

        // Below API 29 this reduces to the foreground check, because the background check returns
        // true there.
        return hasForegroundLocation && hasBackgroundLocation
    }

    /**
     * Obtiene la lista de permisos de ubicación en primer plano
     */
    fun getForegroundLocationPermissions(): Array<String> {
        // Fine is listed before coarse; requesting both lets the user choose approximate location
        // without the request failing outright.
        return arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    /**
     * Obtiene la lista de permisos de ubicación a solicitar.
     * Este método devuelve solo los permisos de primer plano.
     */
    fun getLocationPermissions(): Array<String> = getForegroundLocationPermissions()

    /**
     * Verifica si el permiso de NOTIFICACIONES (POST_NOTIFICATIONS) está concedido.
     * Solo se comprueba en Android 13 (API 33+); en versiones anteriores se considera
     * siempre concedido.
     */
    fun hasNotificationPermission(context: Context): Boolean {
        // Below API 33 notifications need no runtime grant, so true is returned without asking the
        // system.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }
}
