package com.dralelia.ui

/**
 * The result key must match wherever the settlement logout result is read.
 */
private const val SETTLEMENT_LOGOUT_RESULT = "settlement_logout_closed"
