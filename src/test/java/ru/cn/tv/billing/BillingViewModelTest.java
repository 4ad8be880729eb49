/*
 * Checks that BillingViewModel turns billing parameters into the address of the contractor's
 * office page on the test backend. setUp registers a rows provider that holds contractor 1 with
 * its office address, builds the view model over an RxLoader, and records every page address it
 * publishes into page. Each test then sets parameters, waits until an address arrives and fetches
 * the page over HTTP. open and read do not follow redirects, so a redirect's status and Location
 * header can be checked directly.
 */
package ru.cn.tv.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.mvvm.RxLoader;
import ru.cn.testing.AppBackend;
import ru.cn.testing.Panels;
import ru.cn.testing.RowsProvider;

@RunWith(RobolectricTestRunner.class)
public class BillingViewModelTest {
    @Rule
    public final AppBackend backend = new AppBackend();

    /**
     * A one-element array so that the observer lambda can store the latest address; null means
     * nothing has been published yet.
     */
    private final String[] page = {null};
    private BillingViewModel viewModel;

    @Before
    public void setUp() {
        RowsProvider.register();
        // The contractor's row has the columns _id and private_office_uri, and the view model
        // takes the office address from it.
        RowsProvider.put(TvContentProviderContract.contractor(1), new String[]{"_id", "private_office_uri"},
                new Object[]{1, backend.url() + "office/1/"});
        viewModel = new BillingViewModel(new RxLoader(RuntimeEnvironment.getApplication()));
        // observeForever needs no lifecycle owner, so addresses arrive without any screen.
        viewModel.pageUrl().observeForever(url -> page[0] = url);
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so a 302 comes back as it is, with its Location header.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    private static String read(String url) throws Exception {
        try (InputStream in = open(url).getInputStream()) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // body as one token; an empty body makes it throw.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void aDeniedChannelOpensTheOfficeAtItsSubscription() throws Exception {
        // Contractor 1 and channel 105, with the three flags off and a callback address; the page
        // should carry a visit reason and that callback as query parameters.
        viewModel.setBillingParams(1, 105, 0, false, false, false, "http://close/");
        Panels.waitFor(() -> page[0] != null);

        Uri url = Uri.parse(page[0]);
        assertEquals("buy-subscription", url.getQueryParameter("dorvolio-visit-reason"));
        assertEquals("http://close/", url.getQueryParameter("dorvolio-callback-url"));
        assertTrue(read(page[0]).contains("Channel 105: not paid"));
    }

    @Test
    public void thePinAuthorisationPageReturnsToTheCallbackOnceAccepted() throws Exception {
        // Only the last flag is set and no channel is given, which leads to the PIN authorisation
        // page.
        viewModel.setBillingParams(1, 0, 0, false, false, true, "http://closepinfrombilling/");
        Panels.waitFor(() -> page[0] != null);

        String html = read(page[0]);
        // The offset 6 skips the characters href=" so that start points at the link's path, which
        // ends at the next double quote.
        int start = html.indexOf("href=\"pincode/accept") + 6;
        // The link is relative, so it is resolved against the contractor's office address.
        HttpURLConnection accept = open(backend.url() + "office/1/" + html.substring(start, html.indexOf('"', start)));
        assertEquals(302, accept.getResponseCode());
        assertEquals("http://closepinfrombilling/", accept.getHeaderField("Location"));
        // After the accept, the status page reports the PIN as accepted.
        assertTrue(read(backend.url() + "office/1/pincode/status").contains("ACCEPTED"));
    }
}
