package com.dralelia.models

/**
 * Totales de combustible de EarningsResponse; ninguna pantalla lee sus campos.
 */
class FuelTotals
