/*
 * Static helpers that read and change the current user's stored data on the user-data service:
 * favourite channels, parental pin code, purchases, registered applications and playlist
 * bookmarks. Each public call gets the API from ServiceLocator and passes a storage path to one of
 * three private helpers: elements pages through a list, modifyElement sends a single add or
 * replace change, and deleteElement removes one element by id. The write and delete helpers report
 * success as a boolean and log failures, while the paged reader returns null on failure.
 */
package ru.cn.api.userdata;

import android.content.Context;
import android.util.Log;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import ru.cn.api.ServiceLocator;
import ru.cn.api.userdata.elementclasses.ApplicationClass;
import ru.cn.api.userdata.elementclasses.BaseClass;
import ru.cn.api.userdata.elementclasses.BookmarkClass;
import ru.cn.api.userdata.elementclasses.CatalogueItemClass;
import ru.cn.api.userdata.elementclasses.GooglePlayReceipt;
import ru.cn.api.userdata.elementclasses.PurchaseClass;
import ru.cn.api.userdata.replies.ActionResult;
import ru.cn.api.userdata.replies.ActionResults;
import ru.cn.api.userdata.replies.Attributes;
import ru.cn.api.userdata.replies.ChangeOperation;
import ru.cn.api.userdata.replies.Element;
import ru.cn.api.userdata.replies.ElementsReply;
import ru.cn.api.userdata.replies.ModifyRequest;
import ru.cn.api.userdata.replies.ModifyRequestChange;
import ru.cn.api.userdata.replies.ModifyRequests;
import ru.cn.api.userdata.retrofit.UserDataApi;
import ru.cn.domain.KidsObject;

public class UserData {
    public static boolean addFavoriteChannel(Context context, CatalogueItemClass item) throws Exception {
        UserDataApi api = ServiceLocator.userData();
        String path = favoritesPath(context);
        // The catalogue item id is sent as the target id, and delFavoriteChannel deletes by that
        // same id.
        return modifyElement(api, path, ChangeOperation.ADD, item.catalogue_item_id, item);
    }

    public static boolean delFavoriteChannel(Context context, CatalogueItemClass item) throws Exception {
        UserDataApi api = ServiceLocator.userData();
        String path = favoritesPath(context);
        return deleteElement(api, path, item.catalogue_item_id);
    }

    public static List<CatalogueItemClass> getFavoriteChannels(Context context) throws Exception {
        UserDataApi api = ServiceLocator.userData();
        String path = favoritesPath(context);
        return elements(api, path, CatalogueItemClass.class);
    }

    public static boolean addApplication(String deviceID, String applicationID, String pushToken, String version) throws Exception {
        // ADD creates the application entry under applicationID; modifyApplication sends REPLACE
        // for the same id.
        return sendApplication(ChangeOperation.ADD, deviceID, applicationID, pushToken, version);
    }

    public static boolean modifyApplication(String deviceID, String applicationID, String pushToken, String version) throws Exception {
        return sendApplication(ChangeOperation.REPLACE, deviceID, applicationID, pushToken, version);
    }

    public static boolean addPinCode(String pinCode) throws Exception {
        UserDataApi api = ServiceLocator.userData();
        CatalogueItemClass pincodeItem = new CatalogueItemClass();
        pincodeItem.catalogue_item_id = pinCode;
        pincodeItem.catalogue_id = "pincode";
        // The pin code serves both as the target id and as the item id within the "pincode"
        // catalogue.
        return modifyElement(api, "parental_control/pincode", ChangeOperation.ADD, pinCode, pincodeItem);
    }

    public static boolean sendPurchase(String tariff, GooglePlayReceipt gpReceipt) throws Exception {
        UserDataApi api = ServiceLocator.userData();
        PurchaseClass subs = new PurchaseClass();
        subs.store_id = tariff;
        subs.purchase_info = gpReceipt;

        // No target id is given, so the request carries a null id.
        return modifyElement(api, "purchases", ChangeOperation.ADD, null, subs);
    }

    public static boolean addUserPlaylist(String title, String url) throws Exception {
        return sendUserPlaylistData(ChangeOperation.ADD, title, url);
    }

    public static boolean updateUserPlaylist(String title, String url) throws Exception {
        return sendUserPlaylistData(ChangeOperation.REPLACE, title, url);
    }

    public static void clearPin() throws Exception {
        UserDataApi api = ServiceLocator.userData();
        // With a null value the delete query is the string id=null, because string concatenation
        // renders null that way.
        deleteElement(api, "parental_control/pincode", null);
    }

    public static List<CatalogueItemClass> getPinCode() throws Exception {
        UserDataApi api = ServiceLocator.userData();
        return elements(api, "parental_control/pincode", CatalogueItemClass.class);
    }

    public static List<BookmarkClass> getUserPlaylists() throws Exception {
        UserDataApi api = ServiceLocator.userData();
        return elements(api, "bookmarks/playlists", BookmarkClass.class);
    }

    public static boolean delUserPlaylist(String url) throws Exception {
        UserDataApi api = ServiceLocator.userData();
        return deleteElement(api, "bookmarks/playlists", url);
    }

    private static boolean sendUserPlaylistData(ChangeOperation ctype, String title, String url) throws Exception {
        UserDataApi api = ServiceLocator.userData();
        BookmarkClass bookmark = new BookmarkClass();
        bookmark.bookmark_title = title;
        bookmark.bookmark_url = url;
        // The playlist URL is the element id, which is why delUserPlaylist removes by URL and
        // REPLACE addresses an entry by URL rather than by title.
        return modifyElement(api, "bookmarks/playlists", ctype, url, bookmark);
    }

    private static boolean sendApplication(ChangeOperation ctype, String deviceID, String applicationID, String pushToken, String version) throws Exception {
        UserDataApi api = ServiceLocator.userData();
        ApplicationClass app = new ApplicationClass();
        // The title is a fixed constant; only device id, push token and version come from the
        // caller.
        app.title = "Peers.TV";
        app.device_id = deviceID;
        app.push_token = pushToken;
        app.version = version;
        return modifyElement(api, "applications", ctype, applicationID, app);
    }

    private static String favoritesPath(Context context) {
        // Kids mode switches to a separate favourites path, so adult and child favourites are
        // stored apart.
        return KidsObject.isKidsMode(context) ? "child_favourites/tv/channels" : "favourites/tv/channels";
    }

    /**
     * Pages through the list 20 at a time, using the count collected so far as the next offset,
     * until it reaches the server's total_count. Example: total_count 45 gives requests at offsets
     * 0, 20 and 40. Returns an empty list when no API is available and null when any page fails,
     * so callers can tell the two apart.
     */
    private static List<Element> elements(UserDataApi api, String path) throws Exception {
        List<Element> retList = new ArrayList<>();
        if (api ==null)
            return retList;

        try {
            int offset = 0;
            int limit = 20;
            ElementsReply reply;
            do {
                reply = api.elements(path, "list", "json", limit, offset, null, null).blockingGet();
                retList.addAll(reply.elements);
                offset = retList.size();
            } while (offset < reply.total_count);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return retList;
    }

    private static <T> List<T> elements(UserDataApi api, String path, Class<T> elementClass) throws Exception {
        List<Element> elements = elements(api, path);
        if (elements==null)
            return null;

        // Each raw element is converted to the requested class; a null from the paged reader is
        // passed through as null above.
        return Stream.of(elements).
                map(element -> element.getElement(elementClass)).
                toList();
    }

    private static boolean deleteElement(UserDataApi api, String path, String value) throws Exception {
        if (api ==null)
            return false;

        try {
            ActionResults results = api.delete(path, "delete", "json", "id="+value).blockingGet();
            // Only the first result is read, since a delete sends a single id; a 200 or 201 code
            // counts as success, and any other code or exception gives false.
            ActionResult result = results.results.get(0);
            return result.code == 200 || result.code == 201;
        } catch (Exception e) {
            Log.e("UserDataAPI", e.getMessage(), e);
        }
        return false;
    }

    /**
     * Wraps all given elements as attributes of one change of type ctype, puts that change in one
     * request for targetID and sends it alone; the outcome is read from the first result, as in
     * deleteElement.
     */
    private static <T extends BaseClass> boolean modifyElement(UserDataApi api, String path, ChangeOperation ctype, String targetID, T... elements) {
        // Build the change for the target element
        ModifyRequest req = new ModifyRequest(targetID);
        ModifyRequestChange reqChange = new ModifyRequestChange(ctype);
        reqChange.attributes = new Attributes(elements);
        req.changes.add(reqChange);
        // Make request to server
        ModifyRequests reqs = new ModifyRequests();
        reqs.modifyRequests.add(req);
        try {
            ActionResults results = api.modify(path, "modify", "json", reqs).blockingGet();
            ActionResult result = results.results.get(0);
            return result.code == 200 || result.code == 201;
        } catch (Exception e) {
            Log.e("UserDataAPI", e.getMessage(), e);
        }
        return false;
    }
}
