/*
 * Wires a bottom navigation bar so that each tab opens its own activity. setup marks the current
 * tab and maps tapped items to tabs. It then calls navigate, which starts the target screen and
 * finishes the current one unless the current tab is HOME.
 */
package com.dralelia.ui

import android.app.Activity
import android.content.Intent

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dralelia.R

object BottomNavHelper {

    /**
     * Configura la bottom navigation para una activity.
     * @param onReselected Si se proporciona, se ejecuta al tocar el mismo ítem.
     */
    fun setup(
        activity: Activity,
        bottomNav: BottomNavigationView,
        currentTab: BottomNavTab,
        onReselected: (() -> Unit)? = null
    ) {
        // This is set before the listener is registered, so the programmatic selection does not
        // trigger navigation.
        bottomNav.selectedItemId = currentTab.menuItemId
        bottomNav.setOnItemSelectedListener { item ->
            val target = when (item.itemId) {
                R.id.nav_home -> BottomNavTab.HOME
                R.id.nav_trips -> BottomNavTab.TRIPS
                R.id.nav_stands -> BottomNavTab.STANDS
                R.id.nav_earnings -> BottomNavTab.EARNINGS
                R.id.nav_profile -> BottomNavTab.PROFILE
                else -> return@setOnItemSelectedListener false
            }
            if (target == currentTab) return@setOnItemSelectedListener true
            // Desde HOME la activity actual sigue abierta, así que su ítem seleccionado no cambia.
            val keepAlive = currentTab == BottomNavTab.HOME && target != BottomNavTab.HOME
            navigate(activity, currentTab, target)
            // Example: HOME to TRIPS returns false, while TRIPS to PROFILE returns true and
            // selects the tapped item.
            !keepAlive
        }
        // Fires only for the already selected item, and the id check limits it to the current
        // tab's item.
        bottomNav.setOnItemReselectedListener { item ->
            if (onReselected != null && item.itemId == currentTab.menuItemId) {
                onReselected()
            }
        }
    }

    private fun navigate(activity: Activity, currentTab: BottomNavTab, target: BottomNavTab) {
        // Repeats setup's check, so a direct call with the same tab starts nothing.
        if (target == currentTab) return
        val intent = when (target) {
            BottomNavTab.HOME -> Intent(activity, MainActivity::class.java).apply {
                // CLEAR_TOP with SINGLE_TOP reuses an existing main activity and drops the screens
                // above it instead of stacking a new copy.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
            BottomNavTab.TRIPS -> Intent(activity, TripsActivity::class.java)
            BottomNavTab.STANDS -> Intent(activity, StandsActivity::class.java)
            BottomNavTab.EARNINGS -> Intent(activity, EarningsActivity::class.java)
            BottomNavTab.PROFILE -> Intent(activity, ProfileActivity::class.java)
        }
        activity.startActivity(intent)
        // Cerrar la pantalla actual salvo si es el menú principal.
        if (target == BottomNavTab.HOME && activity !is MainActivity) {
            activity.finish()
        } else if (currentTab != BottomNavTab.HOME) {
            // Together with the branch above, any screen whose tab is not HOME is finished,
            // whatever the target.
            activity.finish()
        }
    }
}
