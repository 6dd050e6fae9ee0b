/*
 * Exposes connectivity as a cold Flow<Boolean>, where each collector registers its own
 * ConnectivityManager callback limited to networks with internet capability. Every callback event
 * re-reads the active network's capabilities instead of using the network passed in. The current
 * state is emitted right after registration, and awaitClose unregisters the callback when
 * collection stops.
 */
package com.dralelia.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

@Singleton
class NetworkMonitor @Inject constructor(
    @ApplicationContext private val context: Context
) {
    val isOnline: Flow<Boolean> = callbackFlow {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        fun publishCurrentState() {
            val activeNetwork = manager.activeNetwork
            // With no active network this is null, so online resolves to false.
            val capabilities = manager.getNetworkCapabilities(activeNetwork)
            val online = capabilities
                ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

            // trySend is used because callbacks cannot suspend; a full buffer drops the value, and
            // equal values are not deduplicated, so repeated trues or falses may be emitted.
            trySend(online)
        }

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                publishCurrentState()
            }

            override fun onLost(network: Network) {
                publishCurrentState()
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                publishCurrentState()
            }
        }

        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        manager.registerNetworkCallback(request, callback)
        publishCurrentState()

        awaitClose {
            manager.unregisterNetworkCallback(callback)
        }
    }
}
