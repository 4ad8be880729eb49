/*
 * Exposes the rubric catalogue from RubricatorRepository as Observables: the whole rubricator, one
 * rubric looked up by id, or the rubrics with a given UI hint in display order. Every method maps
 * over rubricator.data(), so each result re-emits whenever that repository emits. Ordering is done
 * by the static sortPredicate, which other code can also use as a sort key.
 */
package ru.cn.domain;

import com.annimon.stream.Stream;

import io.reactivex.Observable;

import java.util.List;

import ru.cn.api.catalogue.replies.Rubric;
import ru.cn.api.catalogue.replies.Rubricator;
import ru.cn.data.RubricatorRepository;

public class Collections {

    private final RubricatorRepository rubricator;

    Collections(RubricatorRepository rubricator) {
        this.rubricator = rubricator;
    }

    /**
     * Keeps only rubrics whose uiHint equals the requested one, then orders them by the key from
     * sortPredicate, so lower keys come first.
     */
    private List<Rubric> mapRubrics(Rubricator rubricator, Rubric.UiHintType uiHint) {
        return Stream.of(rubricator.rubrics)
                .filter(r -> r.uiHint == uiHint)
                .sortBy(Collections::sortPredicate)
                .toList();
    }

    // Lower values come first: TOP rubrics, then a few specific rubric ids, then the rest.
    public static int sortPredicate(Rubric rubric) {
        // Example: a TOP rubric gets -3 and sorts before a rubric with id 39463002 (-2), which
        // sorts before ids 78971018 or 47466347 (-1), and any other rubric (0) comes last.
        if (rubric.uiHint == Rubric.UiHintType.TOP) {
            return -3;
        }

        if (rubric.id == 39463002L) {
            return -2;
        }

        if (rubric.id == 78971018L || rubric.id == 47466347L) {
            return -1;
        }

        return 0;
    }

    public Observable<Rubric> rubric(long id) {
        return rubricator.data()
                .map(r -> {
                    Rubric rubric = r.findById(id);
                    // An unknown id is thrown inside map, so RxJava delivers it to subscribers as
                    // an onError on the returned stream rather than emitting null.
                    if (rubric == null) {
                        throw new IllegalArgumentException("Rubric not found");
                    }
                    return rubric;
                });
    }

    public Observable<Rubricator> rubricator() {
        return rubricator.data();
    }

    public Observable<List<Rubric>> rubrics(Rubric.UiHintType uiHint) {
        return rubricator().map(rubricator -> mapRubrics(rubricator, uiHint));
    }
}
