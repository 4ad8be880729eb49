/*
 * Drives AdEventManager under Robolectric. Events are logged per token and read back as a payload
 * holding a tokens map and an events array. The codes in a server reply then decide which events
 * remain. The second test writes batch_size into the fan preferences before building the manager,
 * so the cap shows in both the payload and isStorageFull.
 */
package com.facebook.ads.internal.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdEventManagerTest {

    /**
     * Builds one entry of a server reply: an event id and its result code.
     */
    private static JSONObject reply(String id, int code) throws Exception {
        return new JSONObject().put("id", id).put("code", code);
    }

    @Test
    public void storesLoggedEventsAndDropsThoseTheServerTook() throws Exception {
        AdEventManager manager = new AdEventManager(RuntimeEnvironment.getApplication());
        manager.logAction("token-1", Collections.singletonMap("placement", "p1"));
        // An empty token; the count below expects this event to be missing.
        manager.logAction("", Collections.singletonMap("placement", "p2"));
        // The assertions expect this call to leave the second event, of type click, with an empty
        // data object.
        manager.b("token-1", null);

        JSONObject payload = manager.getPayload();
        JSONObject tokens = payload.getJSONObject("tokens");
        // Only one token entry, although two tokens were passed in.
        assertEquals(1, tokens.length());
        // Tokens are keyed by an id that events point to through token_id, so the id is read from
        // the map instead of being assumed.
        String tokenId = tokens.keys().next();
        assertEquals("token-1", tokens.getString(tokenId));
        JSONArray events = payload.getJSONArray("events");
        assertEquals("an event without a token is not logged", 2, events.length());
        JSONObject action = events.getJSONObject(0);
        assertEquals("action", action.getString("type"));
        assertEquals(tokenId, action.getString("token_id"));
        assertEquals("p1", action.getJSONObject("data").getString("placement"));
        assertEquals("click", events.getJSONObject(1).getString("type"));
        assertEquals(0, events.getJSONObject(1).getJSONObject("data").length());

        String first = action.getString("id");
        String second = events.getJSONObject(1).getString("id");
        // Both events are answered in one reply: 1000 for the action and 2500 for the click.
        assertFalse("a 1xxx code asks for a retry",
                manager.processResponse(new JSONArray().put(reply(first, 1000)).put(reply(second, 2500))));
        events = manager.getPayload().getJSONArray("events");
        assertEquals("a 2xxx code drops the event", 1, events.length());
        assertEquals(first, events.getJSONObject(0).getString("id"));
        // Code 1 for the last remaining event; afterwards the payload is expected to be null, not
        // empty.
        assertTrue(manager.processResponse(new JSONArray().put(reply(first, 1))));
        assertNull(manager.getPayload());
    }

    @Test
    public void batchSizeCapsThePayloadAndTheStore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Written before the manager is built, since the test expects the constructor to pick up a
        // size of 1.
        context.getSharedPreferences("fan", Context.MODE_PRIVATE).edit().putInt("batch_size", 1).commit();
        AdEventManager manager = new AdEventManager(context);
        manager.logMediaEvent("token-2", Collections.singletonMap("position", "10"));
        // With a size of 1, a single stored event does not yet fill the store; the second event
        // does.
        assertFalse(manager.isStorageFull());
        manager.logMediaEvent("token-2", Collections.singletonMap("position", "20"));
        assertTrue(manager.isStorageFull());

        JSONObject payload = manager.getPayload();
        JSONObject tokens = payload.getJSONObject("tokens");
        JSONArray events = payload.getJSONArray("events");
        // The payload holds only one event, and position 10 shows it is the first one logged.
        assertEquals(1, events.length());
        JSONObject event = events.getJSONObject(0);
        assertEquals("video", event.getString("type"));
        assertEquals("token-2", tokens.getString(event.getString("token_id")));
        assertEquals("10", event.getJSONObject("data").getString("position"));
    }
}
