/*
 * Generic one-argument transform from F to T, where either may be null.
 */
package biz.elririx.learnplaylanguages.utils;

import android.support.annotation.Nullable;

public interface Function<F, T> {
   @Nullable
    T apply(@Nullable F input);

    boolean equals(@Nullable Object object);
}
