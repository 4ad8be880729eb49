/*
 * Fetches one ad place's networks from the test backend and checks how a tags-aware factory
 * filters them by the content's tags. The inner factory records the id of each system it is asked
 * to build and returns a do-nothing adapter. The created list therefore shows which networks got
 * past the filter. Setting tags changes which network is admitted, and the adapter answers
 * eligibility for a given tag list.
 */
package ru.dorvolio.ads_core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cn.api.ServiceLocator;
import ru.cn.testing.AppBackend;
import ru.dorvolio.moneyminer_api.data.replies.AdSystem;

/** Ad places from the MoneyMiner service, and which of their networks the content's tags admit. */
@RunWith(RobolectricTestRunner.class)
public class AdPlacesTest {
    @Rule
    public final AppBackend backend = new AppBackend();

    @Test
    public void tagsChooseTheNetworksOfAPlace() {
        // The first place in the reply supplies both networks used below.
        List<AdSystem> networks = ServiceLocator.moneyMiner().places("PIbEnlAp").blockingGet().places.get(0).networks;
        List<Integer> created = new ArrayList<>();
        TagsAwareFactory factory = new TagsAwareFactory(system -> {
            created.add(system.id);
            return new AdAdapter(null, system) {
                @Override
                protected void onLoad() {
                }

                @Override
                public void show() {
                }

                @Override
                public void destroy() {
                }
            };
        });

        // Content without tags: the network that excludes tag 7 only.
        assertNotNull(factory.create(networks.get(0)));
        // With no tags set, the second network is refused and nothing is built for it.
        assertNull(factory.create(networks.get(1)));

        factory.setTags(Arrays.asList(3L, 7L));
        // With tags 3 and 7, the first network, which excludes 7, is refused.
        assertNull(factory.create(networks.get(0)));
        AdAdapter kids = factory.create(networks.get(1));
        assertNotNull(kids);
        // 21 was built in the untagged case and 22 now; the two refused calls never reached the
        // inner factory, so four create calls leave two ids.
        assertEquals(Arrays.asList(21, 22), created);

        // The admitted network accepts tag 7 alone but not tag 3 alone.
        assertTrue(kids.eligble(Collections.singletonList(7L)));
        assertFalse(kids.eligble(Collections.singletonList(3L)));
    }
}
