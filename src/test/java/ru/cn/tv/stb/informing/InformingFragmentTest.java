/*
 * Hosts the informing fragment and points it at two contractors in turn, checking which name its
 * description shows. A contractor with a brand name should be shown under that brand. A contractor
 * whose brand is null should fall back to its plain name.
 */
package ru.cn.tv.stb.informing;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.testing.Panels;
import ru.cn.testing.RowsProvider;
import ru.onlain.tv.mobile.moe.R;

@RunWith(RobolectricTestRunner.class)
public class InformingFragmentTest {

    @Before
    public void setUp() {
        RowsProvider.register();
        Panels.bindApplication();
    }

    @Test
    public void aDeniedChannelsContractorIsNamedByItsBrand() throws Exception {
        String[] columns = {"_id", "name", "brand_name"};
        // Contractor 7 has both a legal name and a brand, so its description must name the brand.
        RowsProvider.put(TvContentProviderContract.contractor(7), columns, new Object[]{7, "ООО Связь", "Связь ТВ"});
        // Contractor 8's brand is null, so the second wait expects the plain name instead.
        RowsProvider.put(TvContentProviderContract.contractor(8), columns, new Object[]{8, "Кабель", null});

        InformingFragment fragment = new InformingFragment();
        Panels.host(fragment);
        TextView title = fragment.getView().findViewById(R.id.id_7f090124);
        TextView description = fragment.getView().findViewById(R.id.id_7f090122);

        fragment.setContractor(7);
        // The contractor loads asynchronously, so the title is read only after the description
        // shows the brand.
        Panels.waitFor(() -> description.getText().toString().contains("Связь ТВ"));
        assertEquals("Paid channel", title.getText().toString());

        fragment.setContractor(8);
        Panels.waitFor(() -> description.getText().toString().contains("Кабель"));
    }
}
