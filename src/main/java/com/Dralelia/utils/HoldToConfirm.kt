package com.dralelia.utils

import android.view.View

object HoldToConfirm {

    /** Ejecuta [onConfirmed] con un toque simple sobre [button]. */
    fun bind(button: View, onConfirmed: () -> Unit) {
        // Clearing any touch listener leaves a single tap as the only trigger, with no hold
        // required.
        button.setOnTouchListener(null)
        button.isClickable = true
        button.isLongClickable = false
        button.setOnClickListener {
            onConfirmed()
        }
    }
}
