/*
 * Starts the login activity and then finishes this one, so back does not return here.
 */
package com.dralelia.ui

import android.content.Intent

/** Navega a LoginActivity y cierra. */
internal class LogoutAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivity(Intent(activity, LoginActivity::class.java))
        activity.finish()
    }
}
