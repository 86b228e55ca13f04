/*
 * Checks that transform, filter, join and fill return new collections that callers may add to,
 * remove from or shuffle, and that do not depend on their inputs.
 */
package biz.elririx.learnplaylanguages;

import android.util.Pair;

import biz.elririx.learnplaylanguages.utils.Collections2;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;

public class Collections2Test extends AppTestCase {

    @Test
    public void itsListsAreNewAndMayBeChangedAsTheQueriesSearchAndGamesDo() {
        List<String> columns = Collections2.transform(List.of("Item-ID"), s -> "`" + s + "`");
        // This add would throw UnsupportedOperationException if transform returned a fixed or
        // immutable list.
        columns.add("SortOrder");
        assertEquals(List.of("`Item-ID`", "SortOrder"), columns);

        List<Pair<String, Integer>> all = new ArrayList<>(List.of(
                Pair.create("a", 1), Pair.create("b", 2), Pair.create("a", 3), Pair.create("c", 4)));
        // Pairs with second below 4 are kept: a1, b2 and a3.
        Collection<Pair<String, Integer>> found = Collections2.filter(all, p -> p.second < 4);
        // found must keep its three pairs after its source is cleared.
        all.clear();
        // SearchAdapter's dedupe: removes from the collection while iterating it.
        Set<String> seen = new HashSet<>();
        for (Iterator<Pair<String, Integer>> it = found.iterator(); it.hasNext(); ) {
            Pair<String, Integer> p = it.next();
            if (!seen.add(p.first)) {
                found.remove(p);
            }
        }
        // Only the first pair seen for each name survives, so a3 is dropped.
        assertEquals(List.of(Pair.create("a", 1), Pair.create("b", 2)), new ArrayList<>(found));

        assertEquals("1,2,99", Collections2.join(List.of(1, 2, 99), ","));

        // fill(n) gives the indices 0 to n−1. The shuffle below would throw if that list could not
        // be changed.
        List<Integer> order = Collections2.fill(3);
        assertEquals(List.of(0, 1, 2), order);
        Collections.shuffle(order);
    }
}
