/*
 * Finds the view_quiz container and the text view under the given source and stores them, cast, in
 * the word matching fragment's containerView and textView fields. reset nulls both fields once the
 * view is destroyed.
 */
package biz.elririx.learnplaylanguages.app;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;

import butterknife.ButterKnife;

public class SectionQuizActivity$WordMatchingFragment$$ViewInjector<T extends SectionQuizActivity.WordMatchingFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The container must be a RelativeLayout, since the cast is to the field's type.
    view = finder.findRequiredView(source, R.id.view_quiz, "field 'containerView'");
    target.containerView = finder.castView(view, R.id.view_quiz, "field 'containerView'");
    view = finder.findRequiredView(source, R.id.text, "field 'textView'");
    target.textView = finder.castView(view, R.id.text, "field 'textView'");
  }

  @Override public void reset(T target) {
    target.containerView = null;
    target.textView = null;
  }
}
