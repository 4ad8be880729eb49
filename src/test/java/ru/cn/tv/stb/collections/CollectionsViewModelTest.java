package ru.cn.tv.stb.collections;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.database.Cursor;

import ru.cn.data.RubricatorRepository;
import ru.cn.domain.Collections;
import ru.cn.mvvm.RxLoader;
import ru.cn.testing.Panels;
import ru.cn.testing.RowsProvider;
import ru.cn.testing.AppBackend;

@RunWith(RobolectricTestRunner.class)
public class CollectionsViewModelTest {
    @Rule
    public final AppBackend backend = new AppBackend();

    @Before
    public void setUp() {
        RowsProvider.register();
    }

    @Test
    public void theTopCollectionsComeWithTheirFirstPageAndTheNextPageReplacesIt() throws Exception {
        String[] columns = {"_id", "title"};
        java.util.concurrent.Callable<Cursor> page = () -> {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            int rows = "more".equals(RowsProvider.selections.get(RowsProvider.selections.size() - 1)) ? 4 : 2;
            for (int i = 0; i < rows; i++)
                cursor.addRow(new Object[]{i, "Фильм " + i});
            return cursor;
        };
        for (String id : new String[]{"1000", "6000", "7000", "8000"})
            RowsProvider.cursors.put("/rubricator/items/" + id, page);

        Constructor<Collections> constructor = Collections.class.getDeclaredConstructor(RubricatorRepository.class);
        constructor.setAccessible(true);
        CollectionsViewModel viewModel = new CollectionsViewModel(constructor.newInstance(new RubricatorRepository()),
                new RxLoader(RuntimeEnvironment.getApplication()));
        Object[] collections = {null};
        viewModel.collections().observeForever(list -> collections[0] = list);

        viewModel.load();
        Panels.waitFor(() -> collections[0] != null);
        @SuppressWarnings("unchecked")
        CollectionInfo top = ((List<CollectionInfo>) collections[0]).get(0);
        assertEquals(4, ((List<?>) collections[0]).size());
        assertEquals(1000, top.getRubric().id);
        assertEquals(2, top.getElements().getCount());

        Cursor[] updated = {null};
        top.setOnUpdate(elements -> updated[0] = elements);
        viewModel.loadCollection(top);
        Panels.waitFor(() -> updated[0] != null);
        assertEquals(4, updated[0].getCount());
        assertEquals("more", RowsProvider.selections.get(RowsProvider.selections.size() - 1));
    }
}
