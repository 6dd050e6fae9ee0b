package com.dralelia.data.repositories

/**
 * Ten seconds, in milliseconds.
 */
private const val COMPLETION_HTTP_TIMEOUT_MS = 10_000L
