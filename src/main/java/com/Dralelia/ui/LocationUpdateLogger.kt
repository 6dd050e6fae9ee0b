package com.dralelia.ui

import android.location.Location
import com.dralelia.utils.Logger

/** Registra cada ubicación recibida. */
internal val LocationUpdateLogger: (Location) -> Unit = { location ->
    Logger.i("📍 MainViewModel: Callback de ubicación recibido - lat: ${location.latitude}, lon: ${location.longitude}, accuracy: ${location.accuracy}m")
}
