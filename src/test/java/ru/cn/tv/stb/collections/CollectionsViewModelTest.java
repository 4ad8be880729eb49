/*
 * Loads a single collection row through the collections view model and checks that the row is
 * handed the next page's cursor. The cursor factory registered for the row's items path looks at
 * the latest recorded selection, so the number of rows it returns shows which request was served.
 */
package ru.cn.tv.stb.collections;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.database.Cursor;

import ru.cn.api.catalogue.replies.Rubric;
import ru.cn.mvvm.RxLoader;
import ru.cn.testing.Panels;
import ru.cn.testing.RowsProvider;

/** A row's next page; the rows and their first pages come through StbActivityTest. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsViewModelTest {

    @Before
    public void setUp() {
        RowsProvider.register();
    }

    @Test
    public void theNextPageOfARowReplacesItsTelecasts() throws Exception {
        String[] columns = {"_id", "title"};
        RowsProvider.cursors.put("/rubricator/items/1004", () -> {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            // The factory returns four rows when the last query's selection was "more" and two
            // otherwise, so an update with 4 rows shows that the "more" query ran.
            int rows = "more".equals(RowsProvider.selections.get(RowsProvider.selections.size() - 1)) ? 4 : 2;
            for (int i = 0; i < rows; i++)
                cursor.addRow(new Object[]{i, "Фильм " + i});
            return cursor;
        });
        Rubric best = new Rubric();
        best.id = 1004;
        // The rubric id 1004 matches the items path registered above, which is what ties this row
        // to the factory.
        CollectionInfo row = new CollectionInfo(best, null);

        Cursor[] updated = {null};
        // The update callback receives the row's new cursor, and the test keeps it for the wait
        // below.
        row.setOnUpdate(elements -> updated[0] = elements);
        new CollectionsViewModel(null, new RxLoader(RuntimeEnvironment.getApplication())).loadCollection(row);
        Panels.waitFor(() -> updated[0] != null);
        // A count of 4 and not 2 shows the row's telecasts were replaced by the "more" page.
        assertEquals(4, updated[0].getCount());
        assertEquals("more", RowsProvider.selections.get(RowsProvider.selections.size() - 1));
    }
}
