/*
 * Builds an e from a log URI with type and priority parameters plus a data map, then calls b. The
 * test expects AdEventManager's payload to hold exactly one event, whose type comes from the URI's
 * type parameter and whose data comes from the map.
 */
package com.facebook.ads.internal.a;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import com.facebook.ads.internal.event.AdEventManager;

import java.util.Collections;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class eTest {

    @Test
    public void logsAnEventOfTheTypeTheUriNames() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The priority parameter reaches no assertion; only type and the map are checked.
        new e(context, "token-3", Uri.parse("fbad://log?type=survey&priority=7"),
                Collections.singletonMap("answer", "yes")).b();

        // The payload is read back through getInstance with the same application context that was
        // given to e.
        JSONArray events = AdEventManager.getInstance(context).getPayload().getJSONArray("events");
        assertEquals(1, events.length());
        assertEquals("survey", events.getJSONObject(0).getString("type"));
        assertEquals("yes", events.getJSONObject(0).getJSONObject("data").getString("answer"));
    }
}
