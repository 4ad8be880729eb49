package ru.dorvolio.networkchange.internal

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class NetworkChangeTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private fun activate(type: Int) = shadowOf(connectivity).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
    )

    private fun currentName() = CalculateNetworkName()(GetNetworkConnection()(context))

    @Test
    fun aBroadcastWhileRegisteredReportsTheNewNetworkByName() {
        val seen = mutableListOf<String>()
        val receiver = ConnectivityBroadcastReceiver { _, _ -> seen += currentName() }
        receiver.makeRegistered(context)
        receiver.makeRegistered(context)

        activate(ConnectivityManager.TYPE_ETHERNET)
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf("ethernet (no details)"), seen)

        receiver.makeUnregistered(context)
        receiver.makeUnregistered(context)
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(1, seen.size)
    }

    @Test
    fun eachKindOfConnectionHasItsName() {
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals("no connection", currentName())
        activate(ConnectivityManager.TYPE_BLUETOOTH)
        assertEquals("unknown connection", currentName())
        activate(ConnectivityManager.TYPE_MOBILE)
        assertEquals(true, currentName().startsWith("mobile {operator: "))
        assertEquals(true, currentName().endsWith("gsmLac: null, cdmaNetworkId: null}"))
    }
}
