package com.dralelia.ui

/** Tiempo máximo de la petición HTTP al completar un viaje. */
private const val COMPLETION_HTTP_TIMEOUT_MS = 10_000L

/** Tiempo máximo de vaciado de ubicaciones al completar un viaje. */
private const val COMPLETION_LOCATION_FLUSH_TIMEOUT_MS = 3_000L
