// Stand-in for the Audience Network SDK's server address class: the event upload URL, from the system property
// fan.events.url (this machine by default).
package com.facebook.ads.internal.server;

public class b {
    public static String b() {
        return System.getProperty("fan.events.url", "http://localhost:8080/network_ads_common");
    }
}
