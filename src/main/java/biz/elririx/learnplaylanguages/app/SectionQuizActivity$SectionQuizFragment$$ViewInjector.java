/*
 * Finds the view with id progressbar under the given source, casts it and stores it in the session
 * fragment's progressBar field. A missing or mistyped view makes the finder fail. reset nulls the
 * field when the fragment's view is destroyed.
 */
package biz.elririx.learnplaylanguages.app;

import android.view.View;
import android.widget.ProgressBar;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;

public class SectionQuizActivity$SectionQuizFragment$$ViewInjector<T extends SectionQuizActivity.SectionQuizFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressbar, "field 'progressBar'");
  }

  @Override public void reset(T target) {
    target.progressBar = null;
  }
}
