/*
 * Registers the binder from BytefogService.onBind with Robolectric, so that binding to that
 * component inside Bytefog.initialize reaches the in-process service. The intent and the config
 * carry the same uid. Idling the main looper delivers the pending binding before the magnet
 * conversion is checked. The converted URI is expected to point at a local HTTP port.
 */
package ru.dorvolio.bytefog.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BytefogTest {

    @Test
    public void theBoundServiceTurnsAMagnetIntoALocalPlaylist() {
        Application app = RuntimeEnvironment.getApplication();
        BytefogService service = Robolectric.setupService(BytefogService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BytefogService.class),
                service.onBind(new Intent().putExtra("EXTRA_UID", "uid-1")));
        BytefogConfig config = new BytefogConfig();
        config.setUid("uid-1");
        Bytefog.initialize(app, config);
        shadowOf(Looper.getMainLooper()).idle();

        String local = Bytefog.instance().convertBytefogMagnetToHlsPlaylistUri("magnet:?xt=urn:btih:c0ffee&xs=http://127.0.0.1/ch1.m3u8");
        assertTrue(local, local.startsWith("http://127.0.0.1:"));
        // Destroys the service at the end of the test.
        service.onDestroy();
    }
}
