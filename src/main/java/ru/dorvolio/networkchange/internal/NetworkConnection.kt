/*
 * Closed set of connection states. The states without details are singletons, while Wifi and
 * Mobile carry nullable identifiers read from the system services.
 */
package ru.dorvolio.networkchange.internal

internal sealed class NetworkConnection {
    object NoConnection : NetworkConnection()
    object UnknownType : NetworkConnection()
    object WifiWithoutDetails : NetworkConnection()
    internal class Wifi(val ssid: String?, val bssid: String?) : NetworkConnection()
    object EthernetWithoutDetails : NetworkConnection()
    class Mobile(val operatorName: String?, val gsmLac: Int?, val cdmaNetworkId: Int?)
        : NetworkConnection()
}
