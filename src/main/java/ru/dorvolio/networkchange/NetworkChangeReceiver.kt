/*
 * Compares the network name from each connectivity broadcast with the last one and calls the
 * listeners when it differs.
 */
package ru.dorvolio.networkchange

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList
import ru.dorvolio.networkchange.internal.CalculateNetworkName
import ru.dorvolio.networkchange.internal.ConnectivityBroadcastReceiver
import ru.dorvolio.networkchange.internal.GetNetworkConnection
import timber.log.Timber

/**
 * Tells its listeners when the device moves to another network. Connectivity broadcasts are
 * watched while registered (screens register while shown); the first one only records the
 * current network, and a broadcast naming the same network is not a change.
 */
object NetworkChangeReceiver {

    /**
     * Copy-on-write, so a listener added during a broadcast does not break the loop over the
     * listeners.
     */
    private val listeners = CopyOnWriteArrayList<(Context) -> Unit>()
    private val getNetworkConnection = GetNetworkConnection()
    private val calculateNetworkName = CalculateNetworkName()
    private var lastNetworkName: String? = null

    private val receiver = ConnectivityBroadcastReceiver { context, _ -> onConnectivityChanged(context) }

    fun addListener(listener: (Context) -> Unit) {
        listeners += listener
    }

    /**
     * Both calls pass the application context, so the registration keeps no activity and both
     * calls use the same context object.
     */
    fun register(context: Context) = receiver.makeRegistered(context.applicationContext)

    fun unregister(context: Context) = receiver.makeUnregistered(context.applicationContext)

    @Synchronized
    private fun onConnectivityChanged(context: Context) {
        val networkName = calculateNetworkName(getNetworkConnection(context))
        val previous = lastNetworkName
        lastNetworkName = networkName
        // For example, null then A stores A with no call; A then A makes no call; A then B runs
        // the listeners.
        if (previous == null || previous == networkName) return
        Timber.i("Network changed: %s -> %s", previous, networkName)
        // Listeners run with this object's lock still held.
        for (listener in listeners) listener(context)
    }
}
