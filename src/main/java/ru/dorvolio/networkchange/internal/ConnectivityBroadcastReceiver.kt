/*
 * Wraps a callback in a broadcast receiver for the connectivity-change action. Register and
 * unregister requests are serialized on the receiver's own lock and checked against isRegistered,
 * so repeated calls are ignored. Every received broadcast is passed unchanged to the callback.
 */
package ru.dorvolio.networkchange.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

import timber.log.Timber

internal class ConnectivityBroadcastReceiver(private val callback: (context: Context, intent: Intent) -> Unit) : BroadcastReceiver() {

    private var isRegistered: Boolean = false

    fun makeRegistered(context: Context) {
        synchronized(this) {
            if (!isRegistered) {
                isRegistered = true
                context.registerReceiver(this, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                Timber.i("ConnectivityBroadcastReceiver registered")
            }
        }
    }

    fun makeUnregistered(context: Context) {
        synchronized(this) {
            if (isRegistered) {
                isRegistered = false
                // The flag check matters here because unregistering a receiver that is not
                // registered throws.
                context.unregisterReceiver(this)
                Timber.i("ConnectivityBroadcastReceiver unregistered")
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        this.callback(context, intent)
    }
}
