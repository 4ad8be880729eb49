/*
 * Turns a NetworkConnection into a readable description. It uses fixed phrases for the cases
 * without details and lists the identifiers for Wi-Fi and mobile; a null identifier prints as
 * "null".
 */
package ru.dorvolio.networkchange.internal

internal class CalculateNetworkName {
    operator fun invoke(networkConnection: NetworkConnection): String {
        // The when is exhaustive over the sealed class, so a new subtype will not compile until it
        // gets a branch here.
        return when (networkConnection) {
            NetworkConnection.NoConnection -> "no connection"
            NetworkConnection.UnknownType -> "unknown connection"
            NetworkConnection.WifiWithoutDetails -> "wifi (no details)"
            NetworkConnection.EthernetWithoutDetails -> "ethernet (no details)"
            is NetworkConnection.Wifi -> "wifi {ssid: ${networkConnection.ssid}, bssid: ${networkConnection.bssid}}"
            is NetworkConnection.Mobile -> "mobile {operator: ${networkConnection.operatorName}, gsmLac: ${networkConnection.gsmLac}, cdmaNetworkId: ${networkConnection.cdmaNetworkId}}"
        }
    }
}
