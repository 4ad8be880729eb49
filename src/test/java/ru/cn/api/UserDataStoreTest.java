package ru.cn.api;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cn.api.userdata.elementclasses.BookmarkClass;
import ru.cn.api.userdata.replies.Attributes;
import ru.cn.api.userdata.replies.ChangeOperation;
import ru.cn.api.userdata.replies.ElementsReply;
import ru.cn.api.userdata.replies.ModifyRequest;
import ru.cn.api.userdata.replies.ModifyRequestChange;
import ru.cn.api.userdata.replies.ModifyRequests;
import ru.cn.api.userdata.retrofit.UserDataApi;
import ru.cn.testing.AppBackend;

/**
 * The requests UserData builds, sent the way it sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDataStoreTest {

    @Rule
    public final AppBackend backend = new AppBackend();

    @Test
    public void playlistBookmarksAreAddedReplacedListedAndDeleted() {
        UserDataApi api = ServiceLocator.userData();
        String url = backend.url() + "playlists/my.m3u";

        assertEquals(201, modify(api, ChangeOperation.ADD, url, "Мой список"));
        assertEquals(200, modify(api, ChangeOperation.REPLACE, url, "Новое имя"));
        assertEquals(404, modify(api, ChangeOperation.REPLACE, "http://127.0.0.1/none.m3u", "Нет"));

        ElementsReply reply = api.elements("bookmarks/playlists", "list", "json", 20, 0, null, null).blockingGet();
        assertEquals(1, reply.total_count);
        BookmarkClass bookmark = reply.elements.get(0).getElement(BookmarkClass.class);
        assertEquals(url, bookmark.bookmark_url);
        assertEquals("Новое имя", bookmark.bookmark_title);

        assertEquals(200, api.delete("bookmarks/playlists", "delete", "json", "id=" + url).blockingGet().results.get(0).code);
        assertEquals(404, api.delete("bookmarks/playlists", "delete", "json", "id=" + url).blockingGet().results.get(0).code);
        assertEquals(0, api.elements("bookmarks/playlists", "list", "json", 20, 0, null, null).blockingGet().total_count);
    }

    private static int modify(UserDataApi api, ChangeOperation operation, String url, String title) {
        BookmarkClass bookmark = new BookmarkClass();
        bookmark.bookmark_url = url;
        bookmark.bookmark_title = title;
        ModifyRequest request = new ModifyRequest(url);
        ModifyRequestChange change = new ModifyRequestChange(operation);
        change.attributes = new Attributes(bookmark);
        request.changes.add(change);
        ModifyRequests requests = new ModifyRequests();
        requests.modifyRequests.add(request);
        return api.modify("bookmarks/playlists", "modify", "json", requests).blockingGet().results.get(0).code;
    }
}
