/*
 * Runs the given timeout callback; a null callback does nothing.
 */
package com.dralelia.ui

internal fun invokeTimeoutCallback(onTimeout: (() -> Unit)?) {
    onTimeout?.invoke()
}
