/*
 * Maps each bottom-navigation tab to the resource id of its menu item.
 */
package com.dralelia.ui

import androidx.annotation.IdRes
import com.dralelia.R

enum class BottomNavTab(
    @IdRes val menuItemId: Int
) {
    HOME(R.id.nav_home),
    TRIPS(R.id.nav_trips),
    STANDS(R.id.nav_stands),
    EARNINGS(R.id.nav_earnings),
    PROFILE(R.id.nav_profile)
}
