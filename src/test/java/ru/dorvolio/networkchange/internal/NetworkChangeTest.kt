/*
 * Checks the text that CalculateNetworkName builds from what GetNetworkConnection reads out of the
 * shadowed ConnectivityManager. currentName invokes both objects in turn.
 */
package ru.dorvolio.networkchange.internal

import android.content.Context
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
    fun eachKindOfConnectionHasItsName() {
        // No active network is named "no connection".
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals("no connection", currentName())
        // Bluetooth gets the generic name "unknown connection".
        activate(ConnectivityManager.TYPE_BLUETOOTH)
        assertEquals("unknown connection", currentName())
        activate(ConnectivityManager.TYPE_MOBILE)
        // The mobile name lists operator and cell details; only its fixed start and its end, with
        // the cell fields null here, are checked.
        assertEquals(true, currentName().startsWith("mobile {operator: "))
        assertEquals(true, currentName().endsWith("gsmLac: null, cdmaNetworkId: null}"))
    }
}
