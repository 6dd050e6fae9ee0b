/*
 * Models the login flow's states; vehicle selection carries the assigned vehicles to choose from,
 * and an error carries its message.
 */
package com.dralelia.ui

import com.dralelia.models.AssignedVehicle

sealed class LoginState {
    object Idle : LoginState()
    object Loading : LoginState()
    object Success : LoginState()
    data class VehicleSelectionRequired(val vehicles: List<AssignedVehicle>) : LoginState()
    data class Error(val message: String) : LoginState()
}
