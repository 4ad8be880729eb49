/*
 * Checks that PinCode stores a pin only after the private office on the test backend accepts the
 * request. A content-provider row gives the office URL. Each createPin call waits for its callback
 * to record "success" or "error". The office helper changes the backend's answer between calls,
 * and the inserted rows of RowsProvider show whether a pin was written.
 */
package ru.cn.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.testing.AppBackend;
import ru.cn.testing.Panels;
import ru.cn.testing.RowsProvider;

@RunWith(RobolectricTestRunner.class)
public class PinCodeTest {
    @Rule
    public final AppBackend backend = new AppBackend();

    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        RowsProvider.register();
        // One contractor row, id 1, whose private office URL lies on the test backend.
        RowsProvider.put(TvContentProviderContract.contractor(), new String[]{"_id", "private_office_uri"},
                new Object[]{1, backend.url() + "office/1/"});
    }

    private void createPin() throws Exception {
        int before = answers.size();
        new PinCode(RuntimeEnvironment.getApplication()).createPin(new PinCode.PinOperationCallbacks() {
            @Override
            public void onSuccess() {
                answers.add("success");
            }

            @Override
            public void onError() {
                answers.add("error");
            }
        });
        // Counting the answers before the call lets waitFor stop on this call's own callback
        // instead of an earlier one.
        Panels.waitFor(() -> answers.size() > before);
    }

    private void office(String answer) throws Exception {
        try (InputStream in = new URL(backend.url() + "office/1/pincode/" + answer).openStream()) {
            while (in.read() >= 0) ;
        }
    }

    @Test
    public void aPinIsMadeOnlyOnceTheOfficeAcceptedTheRequest() throws Exception {
        createPin();
        office("reject");
        createPin();
        assertEquals(0, RowsProvider.inserted.size());

        office("accept");
        createPin();
        assertEquals(java.util.Arrays.asList("error", "error", "success"), answers);
        int pin = Integer.parseInt(RowsProvider.inserted.get(0).getAsString("pin_code"));
        // The stored pin is a four-digit number no lower than 1001.
        assertTrue(pin >= 1001 && pin <= 9999);
    }
}
