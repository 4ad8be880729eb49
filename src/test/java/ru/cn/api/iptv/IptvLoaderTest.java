/*
 * Loads M3U playlists from the local backend through IptvLoader and checks the MediaLocation
 * fields that each entry becomes. The contractor test looks up iptv services in the registry by
 * contractor id and parses their playlists. The user test reads a plain playlist by URL. The last
 * test shows that a malformed playlist, a reply that is not a playlist, and a missing file each
 * fail with their own exception type.
 */
package ru.cn.api.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cn.api.BaseAPI;
import ru.cn.api.ServiceLocator;
import ru.cn.api.iptv.replies.MediaLocation;
import ru.cn.api.registry.replies.Service;
import ru.cn.testing.AppBackend;

@RunWith(RobolectricTestRunner.class)
public class IptvLoaderTest {

    @Rule
    public final AppBackend backend = new AppBackend();

    @Test
    public void contractorPlaylistBecomesMediaLocations() throws Exception {
        Service service = ServiceLocator.getRegistryService(Service.Type.iptv, 1L);
        List<MediaLocation> locations = IptvLoader.getChannels(service, false);

        assertEquals(10, locations.size());
        MediaLocation first = locations.get(0);
        assertEquals(101, first.channelId);
        assertEquals("Первый", first.title);
        assertEquals(10, first.territoryId);
        assertTrue(first.hasTimeshift && first.hasRecords);
        assertEquals(MediaLocation.Type.http, first.type);
        assertEquals(MediaLocation.Access.allowed, first.access);

        assertEquals("HD", locations.get(2).groupTitle);
        // 16/9 is about 1.778; the 0.001 delta absorbs float rounding.
        assertEquals(16f / 9f, locations.get(2).getAspectRatio(), 0.001);
        assertEquals(MediaLocation.Access.denied, locations.get(4).access);
        assertEquals(MediaLocation.Type.mcastudp, locations.get(6).type);

        // Contractor 3's first entry has no channel id, so it reads as 0, and its type is magnet.
        MediaLocation local = IptvLoader.getChannels(ServiceLocator.getRegistryService(Service.Type.iptv, 3L), true).get(0);
        assertEquals(0, local.channelId);
        assertEquals(MediaLocation.Type.magnet, local.type);
    }

    @Test
    public void userPlaylistWithoutAttributesKeepsTitleAndGroup() throws Exception {
        List<MediaLocation> locations = IptvLoader.getUserChannels(backend.url() + "playlists/my.m3u");

        assertEquals(2, locations.size());
        assertEquals("Свой канал", locations.get(0).title);
        assertEquals("Мои", locations.get(0).groupTitle);
        // An entry without an id attribute gets channelId 0, while the next entry carries 104.
        assertEquals(0, locations.get(0).channelId);
        assertEquals(104, locations.get(1).channelId);
        // Quotes in the title, with no comma after the last one.
        assertEquals("Детский \"Мульт\"", locations.get(1).title);
    }

    @Test
    public void badPlaylistsFailByKind() throws Exception {
        // M3UParserException.line counts from zero, so the fourth line of the file is reported as
        // 3.
        try {
            IptvLoader.getUserChannels(backend.url() + "playlists/broken.m3u");
            fail();
        } catch (M3UParserException e) {
            // The fourth line's channel id is not a number.
            assertEquals(3, e.line);
        }
        try {
            // A reply that is not a playlist fails as BaseAPI.ParseException with no cause
            // attached.
            IptvLoader.getUserChannels(backend.url() + "registry/whereami");
            fail();
        } catch (BaseAPI.ParseException e) {
            assertNull(e.getCause());
        }
        try {
            // A missing file fails as a plain IOException whose message starts with the HTTP
            // status.
            IptvLoader.getUserChannels(backend.url() + "playlists/none.m3u");
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("HTTP 404"));
        }
    }
}
