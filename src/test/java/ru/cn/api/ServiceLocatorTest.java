package ru.cn.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.cn.api.experiments.Experiments;
import ru.cn.api.registry.replies.Contractor;
import ru.cn.api.registry.replies.ContractorImage;
import ru.cn.api.registry.replies.Service;
import ru.cn.api.registry.replies.WhereAmI;
import ru.cn.testing.AppBackend;

@RunWith(RobolectricTestRunner.class)
public class ServiceLocatorTest {

    @Rule
    public final AppBackend backend = new AppBackend();

    @Test
    public void registryLocatesServicesOnThisServer() {
        List<Service> iptv = ServiceLocator.getRegistryServices(Service.Type.iptv);

        assertEquals(3, iptv.size());
        assertEquals(backend.url() + "iptv/1/playlist.m3u", iptv.get(0).getLocation());
        assertEquals(1, iptv.get(0).getContractorId());
        assertTrue(ServiceLocator.getRegistryService(Service.Type.tv_guide, null).getLocation().startsWith(backend.url()));
    }

    @Test
    public void whereAmIAndContractorsComeFromTheRegistry() throws Exception {
        WhereAmI whereAmI = ServiceLocator.getWhereAmI();
        assertEquals(1, whereAmI.contractor.contractorId);
        assertEquals(10, whereAmI.getTerritory().territoryId);
        assertEquals("127.0.0.1", whereAmI.ipAddress);
        assertTrue(whereAmI.contractor.hasPartnerTag("payment"));
        assertEquals(backend.url() + "img/home.png", whereAmI.contractor.getImage(ContractorImage.ProfileType.SQUARE_SOLID).getUrl());

        Contractor cinema = ServiceLocator.getContractor(2);
        assertTrue(cinema.supportedOfficeIdioms.contains(Contractor.SupportedOfficeIdioms.MOBILE));
        assertFalse(cinema.supportedOfficeIdioms.contains(Contractor.SupportedOfficeIdioms.TV));
        assertNull(ServiceLocator.getContractor(99));

        List<Long> ids = new ArrayList<>();
        for (Contractor contractor : ServiceLocator.contractorsByService(Service.Type.iptv)) {
            ids.add(contractor.contractorId);
        }
        assertEquals(java.util.Arrays.asList(1L, 2L, 3L), ids);
    }

    @Test
    public void mediaLocatorIsPerContractorAndAbsentForOthers() {
        assertTrue(ServiceLocator.mediaLocator(2) != null);
        assertNull(ServiceLocator.mediaLocator(3));
    }

    @Test
    public void experimentsComeFromTheAppConfigService() {
        Experiments.initialize(RuntimeEnvironment.getApplication());

        assertTrue(Experiments.eligibleForExperiment("multicast_block"));
        assertEquals(java.util.Collections.singletonList("2"), Experiments.extras("caching_level"));
        assertFalse(Experiments.eligibleForExperiment("unknown"));
        assertTrue(Experiments.extras("unknown").isEmpty());
    }
}
