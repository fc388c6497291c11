/*
 * Turns each network-available event from the system into a Unit signal on a shared wake channel,
 * without touching the network itself.
 */
package com.ralnemex.notification

import android.net.ConnectivityManager
import android.net.Network

/* ═══════════════════════════════════════════════════════════════════════════
   onAvailable → signal `streamWakeChannel` whenever a network becomes
   available.
   ═══════════════════════════════════════════════════════════════════════════ */

internal class NetworkWakeCallback : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        // trySend never suspends this callback; if the channel cannot take the signal, the result
        // is ignored and the wake is dropped.
        AppNotificationManager.streamWakeChannel.trySend(Unit)
    }
}
