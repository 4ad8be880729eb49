/*
 * Exercises the rubric catalogue served by the test backend of the AppBackend rule. One test
 * builds Collections over a RubricatorRepository and checks lists by UI hint, lookup by id,
 * default filters, a JSON round trip and the failure for an unknown id. The other calls the
 * catalogue service directly for paged selections, option filters and related rubrics. Every Rx
 * source is read with a blocking call, so each assertion sees a finished reply.
 */
package ru.cn.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cn.api.ServiceLocator;
import ru.cn.api.catalogue.replies.CatalogueItem;
import ru.cn.api.catalogue.replies.Rubric;
import ru.cn.api.catalogue.replies.SelectionPage;
import ru.cn.data.RubricatorRepository;
import ru.cn.testing.AppBackend;

@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {

    @Rule
    public final AppBackend backend = new AppBackend();

    @Test
    public void rubricatorFromTheCatalogueFeedsCollections() {
        Collections collections = new Collections(new RubricatorRepository());

        List<Rubric> top = collections.rubrics(Rubric.UiHintType.TOP).blockingFirst();
        assertEquals(4, top.size());
        assertEquals(1000, top.get(0).id);

        Rubric best = collections.rubric(1004).blockingFirst();
        assertEquals("views", best.defaultFilter().get(3));
        assertEquals(3, collections.rubricator().blockingFirst().findByHint(Rubric.UiHintType.GENRES).subitems.size());
        // Rubric 1005 is written with Gson and parsed back with Rubric.fromJson, and must keep its
        // STORIES hint.
        assertEquals(Rubric.UiHintType.STORIES, Rubric.fromJson(new com.google.gson.Gson().toJson(
                collections.rubric(1005).blockingFirst())).uiHint);

        // An unknown id comes out of blockingFirst as an IllegalArgumentException; the
        // AssertionError is reached only if the lookup returned a rubric.
        try {
            collections.rubric(42).blockingFirst();
            throw new AssertionError("rubric 42 found");
        } catch (IllegalArgumentException e) {
            assertEquals("Rubric not found", e.getMessage());
        }
    }

    @Test
    public void rubricItemsPageAndFilterByOptions() {
        // The arguments are rubric id, page size, number skipped and an option string; this first
        // page of rubric 1004 holds 5 of its 7 items.
        SelectionPage<CatalogueItem> first = ServiceLocator.catalogue().items(1004, 5, 0, "3,views;").blockingGet();
        assertEquals(7, first.totalCount);
        assertEquals(5, first.items.size());
        assertEquals(CatalogueItem.MediaGuideType.FRAGMENT, first.items.get(0).guideType);
        assertEquals(40, first.items.get(0).selectionAttributes.viewsCount);

        // Skipping 5 with a page size of 5 leaves the remaining 2 of 7; null passes no option
        // string.
        SelectionPage<CatalogueItem> second = ServiceLocator.catalogue().items(1004, 5, 5, null).blockingGet();
        assertEquals(5, second.itemsSkipped);
        assertEquals(CatalogueItem.MediaGuideType.MOVIE, second.items.get(0).guideType);
        assertEquals(CatalogueItem.MediaGuideType.SERIES, second.items.get(1).guideType);

        SelectionPage<CatalogueItem> search = ServiceLocator.catalogue().items(3000, 100, 0, "5,ДЕТ;7,10;").blockingGet();
        assertEquals(1, search.items.size());
        assertEquals(104, search.items.get(0).id);

        // This overload takes a field list; the first item for rubric 1004 lists rubric 1005
        // first, and the one for 1005 lists none.
        List<Rubric> related = ServiceLocator.catalogue().items(1004, "id,related_rubrics").blockingGet().items.get(0).relatedRubrics;
        assertEquals(1005, related.get(0).id);
        assertTrue(ServiceLocator.catalogue().items(1005, "id,related_rubrics").blockingGet().items.get(0).relatedRubrics.isEmpty());
    }
}
