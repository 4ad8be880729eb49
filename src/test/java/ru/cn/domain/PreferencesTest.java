/*
 * Checks two layers of settings. Preferences returns an overridden default until a stored value
 * replaces it. UDPProxySettings is read from and saved to the same context. The second test shows
 * that saving a null address and port 0 leaves the earlier address, port and enabled flag in
 * place.
 */
package ru.cn.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void aStoredValueWinsOverAnOverriddenDefault() {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.overrideDefaults("multicast_streams", true);

        assertTrue(Preferences.getBoolean(context, "multicast_streams"));
        // An overridden default is returned by getBoolean without counting as a stored key.
        assertFalse(Preferences.hasKey(context, "multicast_streams"));

        Preferences.setBoolean(context, "multicast_streams", false);
        assertFalse(Preferences.getBoolean(context, "multicast_streams"));
        assertTrue(Preferences.hasKey(context, "multicast_streams"));
    }

    @Test
    public void udpProxySettingsKeepTheStoredPortWhenGivenNone() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing has been saved yet, so the proxy reads as disabled.
        assertFalse(new UDPProxySettings(context).isEnabled());

        new UDPProxySettings(context).address("127.0.0.1").port(4022).enabled(true).save(context);
        new UDPProxySettings(context).address(null).port(0).save(context);

        UDPProxySettings read = new UDPProxySettings(context);
        assertEquals("127.0.0.1", read.getAddress());
        assertEquals(4022, read.getPort());
        assertTrue(read.isEnabled());
    }
}
