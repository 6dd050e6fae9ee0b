package com.dralelia.ui

/** Corrutina de loadDriverInfo: comprobación de permisos. */
internal class LoadDriverInfoCheckPermissions(private val activity: MainActivity) {
    /**
     * Runs the permission check only; whatever it requests is left to the activity.
     */
    suspend fun run() {
        activity.checkAndRequestPermissions()
    }
}
