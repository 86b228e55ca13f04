/*
 * Yes-or-no test on a value of type T that may be null.
 */
package biz.elririx.learnplaylanguages.utils;

import android.support.annotation.Nullable;

public interface Predicate<T>{

    boolean apply(@Nullable T input);

    boolean equals(@Nullable Object object);
}
