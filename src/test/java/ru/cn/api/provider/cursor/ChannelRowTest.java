package ru.cn.api.provider.cursor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cn.api.ServiceLocator;
import ru.cn.api.iptv.IptvLoader;
import ru.cn.api.iptv.replies.MediaLocation;
import ru.cn.api.provider.Channel;
import ru.cn.api.provider.ContentType;
import ru.cn.api.registry.replies.Service;
import ru.cn.api.tv.replies.ChannelInfo;
import ru.cn.testing.AppBackend;

@RunWith(RobolectricTestRunner.class)
public class ChannelRowTest {

    @Rule
    public final AppBackend backend = new AppBackend();

    @Test
    public void playlistLocationAndGuideInfoMakeAChannelRow() throws Exception {
        List<MediaLocation> locations = IptvLoader.getChannels(ServiceLocator.getRegistryService(Service.Type.iptv, 1L), false);
        List<ChannelInfo> infos = ServiceLocator.mediaGuide()
                .channelsInfo("101,103", "title,logoURL,hasSchedule,ageRestriction,categories,rubrics,currentTelecast", 10L)
                .blockingGet().list;

        ChannelCursor cursor = new ChannelCursor();
        for (int i = 0; i < 2; i++) {
            Channel channel = new Channel();
            channel.channelId = locations.get(2 * i).channelId;
            channel.addLocation(locations.get(2 * i));
            cursor.addRow(channel, infos.get(i), infos.get(i).currentTelecast, i == 0, false);
        }

        cursor.moveToFirst();
        assertEquals(101, cursor.getChannelId());
        assertEquals("Первый", cursor.getTitle());
        assertEquals(1, cursor.getHasSchedule());
        assertEquals(1, cursor.getRecordable());
        assertEquals(1, cursor.getFavourite());
        assertEquals(infos.get(0).currentTelecast.id, cursor.getCurrentTelecastId());
        assertArrayEquals(new long[]{1001}, cursor.getRubrics());
        assertTrue(cursor.getImage().startsWith(backend.url()));
        cursor.moveToNext();
        assertEquals(ChannelInfo.CategoryType.HD, infos.get(1).categories.get(0).type);
        assertEquals(0, cursor.getRecordable());
        cursor.close();
    }

    @Test
    public void searchRowsGiveBackOnlyTheirOwnKind() {
        SearchContentCursor cursor = new SearchContentCursor();
        SearchContentCursor.Movie movie = new SearchContentCursor.Movie();
        movie.id = 301;
        movie.title = "Новости кино";
        movie.tags = new String[]{"документальный"};
        cursor.addMovie(movie);
        SearchContentCursor.Channel channel = new SearchContentCursor.Channel();
        channel.id = 101;
        cursor.addChannel(channel);

        cursor.moveToFirst();
        assertEquals(ContentType.MOVIE, cursor.getContentType());
        assertEquals(301, cursor.getContentId());
        assertEquals("документальный", cursor.getMovie().tags[0]);
        assertNull(cursor.getChannel());
        cursor.moveToNext();
        assertEquals(ContentType.CHANNEL, cursor.getContentType());
        assertEquals(101, cursor.getChannel().id);
        assertNull(cursor.getMovie());
        cursor.close();
    }
}
