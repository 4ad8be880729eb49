/*
 * Holds the UDP proxy address, port and on/off flag. The constructor loads them from Preferences,
 * the chained setters change them in memory only, and nothing is written until save is called with
 * a Context.
 */
package ru.cn.domain;

import android.content.Context;

public class UDPProxySettings {

    private String address; // format 192.168.10.1
    private int port; // format 8080
    private boolean enabled;

    public UDPProxySettings(Context context) {
        String address = Preferences.getString(context, "udp_proxy_address");
        this.address = address;
        this.port = Preferences.getInt(context, "udp_proxy_port");
        this.enabled = Preferences.getBoolean(context, "udp_proxy_enabled");
    }

    public UDPProxySettings address(String address) {
        this.address = address;
        return this;
    }

    public UDPProxySettings enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public UDPProxySettings port(int port) {
        this.port = port;
        return this;
    }

    /**
     * A null address, or a port of zero or below, is not written, so the previously stored value
     * stays. The enabled flag is always written. Example: port(0).save(ctx) keeps whatever port
     * was saved before.
     */
    public void save(Context context) {
        if (this.address != null) {
            Preferences.setString(context, "udp_proxy_address", this.address);
        }

        if (this.port > 0) {
            Preferences.setInt(context, "udp_proxy_port", this.port);
        }

        Preferences.setBoolean(context, "udp_proxy_enabled", this.enabled);
    }
}
