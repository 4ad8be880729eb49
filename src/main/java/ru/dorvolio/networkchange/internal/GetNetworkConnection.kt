/*
 * Reads the active network from the connectivity service and maps it to a NetworkConnection.
 * invoke passes activeNetworkInfo to networkConnection, which branches on the network type. For
 * Wi-Fi, the Wi-Fi service supplies the SSID and BSSID. For mobile, the telephony service supplies
 * the operator name and, if coarse location is granted, the cell location. Ethernet and every
 * other type map to objects without details. System services are looked up through the application
 * context, and the class keeps no state between calls.
 */
package ru.dorvolio.networkchange.internal

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.support.v4.content.ContextCompat
import android.telephony.TelephonyManager
import android.telephony.cdma.CdmaCellLocation
import android.telephony.gsm.GsmCellLocation

internal class GetNetworkConnection() {

    private fun canGetCellLocation(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun connectivityManager(context: Context): ConnectivityManager {
        return context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    @SuppressLint("MissingPermission")
    private fun mobileConnection(context: Context): NetworkConnection {
        val telephonyManager = telephonyManager(context)

        // Reading the cell location needs coarse location permission; without it both ids are
        // null. A GSM cell fills only lac, a CDMA cell fills only networkId, and any other
        // location fills neither.
        val (gsmLac: Int?, cdmaNetworkId: Int?) = if (canGetCellLocation(context)) {
            when (val location = telephonyManager.cellLocation) {
                is GsmCellLocation -> location.lac to null
                is CdmaCellLocation -> null to location.networkId
                else -> null to null
            }
        } else {
            null to null
        }

        return NetworkConnection.Mobile(
            operatorName = telephonyManager.networkOperatorName,
            gsmLac = gsmLac,
            cdmaNetworkId = cdmaNetworkId
        )
    }

    private fun networkConnection(context: Context, networkInfo: NetworkInfo?): NetworkConnection {
        // A null networkInfo means there is no active network, so the method returns NoConnection
        // before choosing a branch.
        return when (networkInfo?.type ?: return NetworkConnection.NoConnection) {
            ConnectivityManager.TYPE_WIFI -> wifiConnection(context)
            ConnectivityManager.TYPE_MOBILE -> mobileConnection(context)
            ConnectivityManager.TYPE_ETHERNET -> NetworkConnection.EthernetWithoutDetails
            else -> NetworkConnection.UnknownType
        }
    }

    private fun telephonyManager(context: Context): TelephonyManager {
        return context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    }

    private fun wifiConnection(context: Context): NetworkConnection {
        val connectionInfo = wifiManager(context).connectionInfo

        // connectionInfo can be null, which gives WifiWithoutDetails instead of a Wifi with nulls.
        return if (connectionInfo != null) {
            NetworkConnection.Wifi(ssid = connectionInfo.ssid, bssid = connectionInfo.bssid)
        } else {
            NetworkConnection.WifiWithoutDetails
        }
    }

    private fun wifiManager(context: Context): WifiManager {
        return context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    operator fun invoke(context: Context): NetworkConnection {
        return networkConnection(context, connectivityManager(context).activeNetworkInfo)
    }
}
