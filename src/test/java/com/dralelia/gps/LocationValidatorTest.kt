/*
 * Checks LocationValidator's three checks: for fares, for presence sync, and strict validate. fix
 * builds locations at fixed coordinates with a chosen provider and accuracy. Its age comes from
 * setting time back from now.
 */
package com.dralelia.gps

import android.app.Application
import android.location.Location
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocationValidatorTest {
    private val validator = LocationValidator()

    private fun fix(provider: String, accuracy: Float, ageMs: Long = 0L) = Location(provider).apply {
        latitude = -40.81
        longitude = -62.99
        this.accuracy = accuracy
        time = System.currentTimeMillis() - ageMs
    }

    @Test
    fun fareAcceptsOnlyFreshAccurateUnmockedGnss() {
        // Fare: gps and fused pass up to 60 m. Rejected: 61 m, network, a fix 21 s old, and a mock
        // fix.
        assertTrue(validator.validateForFare(fix("gps", 10f)))
        assertTrue(validator.validateForFare(fix("fused", 60f)))
        assertFalse(validator.validateForFare(fix("network", 10f)))
        assertFalse(validator.validateForFare(fix("gps", 61f)))
        assertFalse(validator.validateForFare(fix("gps", 10f, ageMs = 21_000L)))
        assertFalse(validator.validateForFare(fix("gps", 10f).apply { isMock = true }))
    }

    @Test
    fun presenceAllowsNetworkWithLooserAccuracyButNotPassiveOrStale() {
        // Presence: network passes at 200 m where gps at 200 m fails, so the limit depends on the
        // provider. Rejected: passive, a fix 130 s old, and a fix with its accuracy removed.
        assertTrue(validator.validateForDriverPresenceSync(fix("network", 200f)))
        assertFalse(validator.validateForDriverPresenceSync(fix("gps", 200f)))
        assertFalse(validator.validateForDriverPresenceSync(fix("passive", 5f)))
        assertFalse(validator.validateForDriverPresenceSync(fix("gps", 5f, ageMs = 130_000L)))
        assertFalse(validator.validateForDriverPresenceSync(fix("gps", 5f).apply { removeAccuracy() }))
    }

    @Test
    fun strictValidationRejectsNetworkAndInaccurateFused() {
        // Strict: fused passes at 30 m and fails at 31 m; network fails even at 5 m; null gives
        // false.
        assertTrue(validator.validate(fix("fused", 30f)))
        assertFalse(validator.validate(fix("fused", 31f)))
        assertFalse(validator.validate(fix("network", 5f)))
        assertFalse(validator.validate(null))
    }
}
