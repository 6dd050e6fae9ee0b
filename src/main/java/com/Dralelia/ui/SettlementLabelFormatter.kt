package com.dralelia.ui

import com.dralelia.models.FareDiscountSummary

/** Formateo de resúmenes de descuento: "label (trips)". */
internal object SettlementLabelFormatter : (FareDiscountSummary) -> CharSequence {
    /**
     * For example, label "Nocturno" with 3 trips becomes "Nocturno (3)".
     */
    override fun invoke(it: FareDiscountSummary): CharSequence = "${it.label} (${it.trips})"
}
