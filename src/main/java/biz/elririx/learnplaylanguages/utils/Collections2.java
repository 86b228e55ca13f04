package biz.elririx.learnplaylanguages.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Collections2 {

    /**
     * Returns a new list, so callers may add to it.
     */
    public static <F, T> List<T> transform(Collection<F> from, Function<F, T> function) {
        List<T> result = new ArrayList<>();
        for (F item : from) {
            result.add(function.apply(item));
        }
        return result;
    }

    /**
     * Returns a new collection, not a view of the source. Items may be removed from it while it
     * is iterated.
     */
    public static <T> Collection<T> filter(Collection<T> from, Predicate<T> predicate) {
        List<T> result = new ArrayList<>();
        for (T item : from) {
            if (predicate.apply(item)) {
                result.add(item);
            }
        }
        return new CopyOnWriteArrayList<>(result);
    }

    public static String join(Collection<?> items, String separator) {
        StringBuilder builder = new StringBuilder();
        for (Object item : items) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(item);
        }
        return builder.toString();
    }

    /**
     * Returns the mutable list 0, 1, ..., count - 1.
     */
    public static List<Integer> fill(int count) {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            result.add(i);
        }
        return result;
    }
}
