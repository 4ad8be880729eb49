/*
 * Checks that NetworkChangeReceiver calls its listeners only when the active network moves to a
 * different type. The network is set through the ConnectivityManager shadow and announced with a
 * CONNECTIVITY_ACTION broadcast. Idling the main looper after each broadcast makes sure the
 * receiver has run before the count is checked.
 */
package ru.dorvolio.networkchange

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class NetworkChangeReceiverTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private fun broadcastNetwork(type: Int) {
        shadowOf(connectivity).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
        )
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun listenersHearOnlyAMoveToAnotherNetwork() {
        val calls = mutableListOf<Context>()
        // The listener is handed a Context, and each call is recorded in calls.
        NetworkChangeReceiver.addListener { calls += it }
        NetworkChangeReceiver.register(context)

        // Neither the first broadcast after register nor a repeat of the same type may produce a
        // call; only the switch to Bluetooth does.
        broadcastNetwork(ConnectivityManager.TYPE_ETHERNET)
        assertEquals(0, calls.size)
        broadcastNetwork(ConnectivityManager.TYPE_ETHERNET)
        assertEquals(0, calls.size)
        broadcastNetwork(ConnectivityManager.TYPE_BLUETOOTH)
        assertEquals(1, calls.size)

        // After unregister, the move back to Ethernet goes unheard and the count stays at 1.
        NetworkChangeReceiver.unregister(context)
        broadcastNetwork(ConnectivityManager.TYPE_ETHERNET)
        assertEquals(1, calls.size)
    }
}
