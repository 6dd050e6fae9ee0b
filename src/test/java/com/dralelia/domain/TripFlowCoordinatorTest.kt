/*
 * Checks TripFlowCoordinator.computeUiState, which gets the current time as epoch milliseconds
 * against a fixed arrival instant. Also checks applyArrivedResponse, which merges an arrival reply
 * into a Trip. waiting is an accepted trip with an arrival recorded and a 120 s wait; each case is
 * derived from it with copy. Status is given as "aceptado" and as "ACEPTADO", and both get
 * accepted-trip actions.
 */
package com.dralelia.domain

import com.dralelia.domain.TripAction.CANCELAR
import com.dralelia.domain.TripAction.CANCELAR_NO_SHOW
import com.dralelia.domain.TripAction.COMPLETAR
import com.dralelia.domain.TripAction.HE_LLEGADO
import com.dralelia.domain.TripAction.LLAMAR
import com.dralelia.domain.TripAction.NAVEGAR
import com.dralelia.domain.TripAction.PASAJERO_A_BORDO
import com.dralelia.models.Trip
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The active trip's rules: which actions the driver gets, and when the no-show cancel opens. */
class TripFlowCoordinatorTest {
    private val flow = TripFlowCoordinator()
    private val arrivedAt = "2026-12-13T10:00:00Z"
    private val arrived = Instant.parse(arrivedAt).toEpochMilli()
    private val waiting = Trip(id = 1, status = "aceptado", driverArrivedAt = arrivedAt, noShowWaitSeconds = 120)

    @Test
    fun theNoShowCancelOpensOnceTheWaitHasPassedOrTheBackendSaysSo() {
        // 119 001 ms after arrival leaves 0.999 s; the countdown shows 1, so it rounds up, and the
        // banner shows m:ss.
        flow.computeUiState(waiting, arrived + 119_001).let {
            assertEquals(setOf(PASAJERO_A_BORDO, CANCELAR, NAVEGAR), it.visibleActions)
            assertEquals(1, it.noShowCountdownSeconds)
            assertEquals("Esperando al pasajero (0:01)", it.noShowBannerMessage)
        }
        // At exactly 120 000 ms the countdown is 0 and the no-show cancel appears, so the boundary
        // is inclusive.
        flow.computeUiState(waiting, arrived + 120_000).let {
            assertTrue(CANCELAR_NO_SHOW in it.visibleActions)
            assertEquals(0, it.noShowCountdownSeconds)
            assertEquals("Podés cancelar sin penalización: el pasajero no se presentó.", it.noShowBannerMessage)
        }
        // no wait given: the default 300 s
        assertEquals(180, flow.computeUiState(waiting.copy(noShowWaitSeconds = null), arrived + 120_000).noShowCountdownSeconds)
        // The backend's eligible flag opens the no-show cancel at the arrival instant itself, with
        // the whole wait still ahead.
        assertTrue(CANCELAR_NO_SHOW in flow.computeUiState(waiting.copy(noShowCancelEligible = true), arrived).visibleActions)
        // the backend's word without a recorded arrival gives no no-show cancel
        val notArrived = flow.computeUiState(Trip(id = 1, status = "ACEPTADO", noShowCancelEligible = true), arrived)
        // Without an arrival the driver gets HE_LLEGADO where an arrived trip gets
        // PASAJERO_A_BORDO.
        assertEquals(setOf(HE_LLEGADO, CANCELAR, NAVEGAR), notArrived.visibleActions)
        // on board the wait no longer counts
        flow.computeUiState(waiting.copy(status = "EN_CURSO", passengerId = 7, passengerPhone = "2920111111"), arrived + 600_000).let {
            // Once EN_CURSO with a passenger id and phone, LLAMAR and COMPLETAR appear, and 600 s
            // after arrival no banner is shown.
            assertEquals(setOf(CANCELAR, NAVEGAR, LLAMAR, COMPLETAR), it.visibleActions)
            assertNull(it.noShowBannerMessage)
        }
        // A completed trip gets no actions at all.
        assertFalse(flow.computeUiState(waiting.copy(status = "COMPLETADO"), arrived + 600_000).visibleActions.any())
    }

    @Test
    fun theArrivalResponseKeepsWhatItLeavesOut() {
        val trip = Trip(id = 1, status = "ACEPTADO", noShowWaitSeconds = 90, noShowCancelEligible = true)
        // Null status and extra fields keep the trip's own values; the wait of 90 stays, while the
        // eligible flag comes back false.
        val applied = flow.applyArrivedResponse(trip, arrivedAt, null, null, null)
        assertEquals("ACEPTADO", applied.status)
        assertEquals(arrivedAt, applied.driverArrivedAt)
        assertEquals(90, applied.noShowWaitSeconds)
        assertEquals(false, applied.noShowCancelEligible)
        // A trip with no wait gets 300 s, and the status argument given here does not change that.
        assertEquals(300, flow.applyArrivedResponse(trip.copy(noShowWaitSeconds = null), arrivedAt, "EN_CAMINO_PASAJERO", null, null).noShowWaitSeconds)
    }
}
